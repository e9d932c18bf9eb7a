/*
 * Listener for the startup dialog: agreeing shows an ad on the same activity if it is still alive,
 * and cancelling does nothing.
 */
package app.util6;

import android.app.Activity;

import com.welnolix.perfectme.dialog.StartupDialog;

import app.ads.AdManager;

class StartupDialogCallback implements StartupDialog.StartupDialogListener {
    final Activity activity;

    StartupDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        // Skips the ad when the activity is gone or closing, since it could not host one.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        AdManager.getInstance().showAd(activity);
    }

    @Override
    public void onCancel() {

    }
}
