package com.welnolix.perfectme.util;

import android.app.Activity;

import app.dialog2.PromoDialog;

/**
 * Shows the promo dialog over the top activity while its switch is on; with no activity alive
 * (as at start-up) nothing is shown.
 */
public class PromoDialogHelper {

    public static void showPromo() {
        Activity top = ActivityStack.getTopActivity();
        // Showing a dialog over a finishing activity can fail with a bad window token, so it is
        // skipped.
        if (top != null && !top.isFinishing()) {
            PromoDialog.showIfEnabled(top);
        }
    }
}
