/*
 * Shows a one-button AlertDialog with the survey thanks. OK only closes it, and each show call
 * builds a new dialog.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.welnolix.perfectme.R;

/**
 * Thanks the user once the survey was submitted.
 */
public class ResearchSuccessDialog {
    private final Activity activity;

    public ResearchSuccessDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.research_success)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
