package com.welnolix.perfectme.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.dialog.DevelopingProOffDialog;
import com.welnolix.perfectme.util.ActivityStack;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pro prompts: the first-month discount offer shown once after a pay page closes without a
 * purchase, and the prompt for a locked tool that leads to the pay page.
 */
public class ProDialogHelper {

    /**
     * This is a static flag that is not saved, so a new process may show the offer again.
     */
    private static boolean offerShown;

    public interface ProDialogCallback {
        void onTriggered();

        void onUnlocked(String sku);
    }

    /** Offers the discount over the top activity, once, to users without Pro. */
    public static void tryShowProDialog() {
        if (offerShown || ProManager.isPro()) {
            return;
        }
        Activity top = ActivityStack.getTopActivity();
        // When there is no usable activity, the flag stays unset, so a later call can still show
        // the offer.
        if (top == null || top.isFinishing() || top.isDestroyed()) {
            return;
        }
        // The flag is set before show, so a second call while the dialog is open does not stack
        // another.
        offerShown = true;
        new DevelopingProOffDialog(top, new ProDialogCallback() {
            @Override
            public void onTriggered() {
            }

            @Override
            public void onUnlocked(String sku) {
                UpgradeProActivity.logUnlockEvents(sku);
            }
        }).show();
    }

    /** After a purchase the offer may be made again (it is still withheld from Pro users). */
    public static void resetProDialogState() {
        offerShown = false;
    }

    /** Locked tools are gated for users without Pro. */
    public static boolean isProLockEnabled() {
        return !ProManager.isPro();
    }

    public static void showProDialog(Activity activity, int iconRes, int titleRes, int messageRes, String featureName, int actionRes) {
        // The positive button opens the pay page with a one-item list holding featureName.
        new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(actionRes, (dialog, which) -> UpgradeProActivity.launchSimple(activity, "type",
                        new ArrayList<>(Collections.singletonList(featureName))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
