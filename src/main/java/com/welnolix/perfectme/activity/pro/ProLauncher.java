package com.welnolix.perfectme.activity.pro;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Consumer;

/**
 * Opens the pay page (the promo page while the pro price plan is on); the caller adds its extras.
 */
public class ProLauncher {

    public static void openPro(Activity activity, Consumer<Intent> extras) {
        // A null type list opens the page with no particular feature. The consumer adds the
        // caller's extras.
        UpgradeProActivity.launchWithTypes(activity, "type", null, extras);
    }
}
