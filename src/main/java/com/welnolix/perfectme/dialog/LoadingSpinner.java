package com.welnolix.perfectme.dialog;

import android.content.Context;

/**
 * The loading indicator shown while an editor step (undo, redo, apply) runs off the main thread.
 */
public class LoadingSpinner {
    private final LoadingDialog dialog;

    public LoadingSpinner(Context context) {
        dialog = new LoadingDialog(context);
    }

    public void showLoading() {
        // The same dialog is reused, so shows and hides can alternate freely.
        dialog.show();
    }

    /** Moves the loading view down by offsetTop pixels from the top of the content view. */
    public void setOffsetTop(int offsetTop) {
        dialog.setOffsetTop(offsetTop);
    }

    public void hideLoading() {
        // hide() keeps the dialog, so showLoading can show it again later.
        dialog.hide();
    }
}
