package com.welnolix.perfectme.dialog;

import android.app.AlertDialog;

import butterknife.BindView;

import com.welnolix.perfectme.view.progress.ProgressView;

/**
 * Holds a single ProgressView bound by DownloadingDialog_ViewBinding.
 */
public class DownloadingDialog extends AlertDialog {

    @BindView(2131362933)
    ProgressView progressView;

    /**
     * Passes a null context to AlertDialog.
     */
    protected DownloadingDialog() {
        super(null);
    }
}
