/*
 * Assigns the DownloadingDialog's progressView from a source view by ID, requiring that view to
 * exist and be a ProgressView, and clears it on unbind.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.progress.ProgressView;

public class DownloadingDialog_ViewBinding implements Unbinder {
    private DownloadingDialog target;

    @UiThread
    public DownloadingDialog_ViewBinding(DownloadingDialog target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredViewAsType(source, 2131362933, "field 'progressView'", ProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadingDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // From here on target is null, so any later unbind throws; the local copy still reaches
        // the dialog.
        this.target = null;

        target.progressView = null;
    }
}
