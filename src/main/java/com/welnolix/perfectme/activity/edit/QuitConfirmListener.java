package com.welnolix.perfectme.activity.edit;

import com.welnolix.perfectme.dialog.ConfirmDialog;

/** The quit dialog's answer: confirmed leaves the screen without keeping the edit. */
class QuitConfirmListener implements ConfirmDialog.Callback<Boolean> {
    private final AIEditActivity activity;

    QuitConfirmListener(AIEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(Boolean confirmed) {
        // A null or false answer keeps the screen open.
        if (Boolean.TRUE.equals(confirmed)) {
            activity.finish();
        }
    }
}
