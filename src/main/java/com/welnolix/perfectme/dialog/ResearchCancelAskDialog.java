/*
 * Wraps a platform AlertDialog that asks before leaving the survey; a new dialog is built on each
 * show call.
 */
package com.welnolix.perfectme.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.welnolix.perfectme.R;

/**
 * Asks whether to leave the survey; confirming runs the listener.
 */
public class ResearchCancelAskDialog {
    private final Context context;
    private Runnable onConfirmListener;

    public ResearchCancelAskDialog(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(Runnable onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.research_cancel_ask)
                .setPositiveButton(R.string.quit, (dialog, which) -> {
                    // The field is read at tap time, so a listener set after show still runs. If
                    // none is set, the button just closes the dialog.
                    if (onConfirmListener != null) {
                        onConfirmListener.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
