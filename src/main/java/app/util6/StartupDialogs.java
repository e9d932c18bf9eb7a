/*
 * Shows the startup dialog at most once per process, deferred until DeviceInfoManager runs its
 * pending callback.
 */
package app.util6;

import android.app.Activity;

import com.welnolix.perfectme.dialog.StartupDialog;

import app.download2.DeviceInfoManager;

public abstract class StartupDialogs {
    private static boolean dialogShown;

    public static void showStartupDialog() {
        // The callback stays registered until it finds a live top activity, so an early run with
        // no usable activity leaves it in place for a later run.
        DeviceInfoManager.getCallbackHolder().setPendingCallback(() -> {
            Activity activity = ActivityTracker.getTopActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Clearing it before posting stops later runs from posting the dialog again.
            DeviceInfoManager.getCallbackHolder().setPendingCallback(null);
            activity.runOnUiThread(() -> {
                // Checked again on the UI thread because the activity may have closed between
                // posting and running. The dialogShown flag is read and set only on the UI thread.
                if (activity.isFinishing() || activity.isDestroyed() || dialogShown) {
                    return;
                }
                dialogShown = true;
                new StartupDialog(activity).setListener(new StartupDialogCallback(activity)).show();
            });
        });
    }
}
