/*
 * AlertDialog holding a ProgressView field that DownloadingDialog_ViewBinding sets from the
 * layout; the constructor only forwards the context.
 */
package com.welnolix.perfectme.dialog;

import android.app.AlertDialog;
import android.content.Context;

import butterknife.BindView;

import com.welnolix.perfectme.view.progress.ProgressView;

public class DownloadingDialog extends AlertDialog {

    @BindView(2131362933)
    ProgressView progressView;

    protected DownloadingDialog(Context context) {
        super(context);
    }
}
