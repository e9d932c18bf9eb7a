package com.welnolix.perfectme.activity.pro;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the pay page from the editors; the intent's keys are the ones UpgradeProActivity reads
 * ("display", "type"), and the caller adds its own extras.
 */
public class ProActivityHelper {

    /** Pay page in the given display mode, with the editor's enter/unlock log ids. */
    public static void launch(Activity activity, int display, ArrayList<String> proTypes,
                              List<String> enterEventIds, List<String> unlockEventIds, Consumer<Intent> callback) {
        // The key strings must match what UpgradeProActivity reads. The callback adds the caller's
        // extras to the same intent.
        UpgradeProActivity.launchWithLogs(activity, "display", display, "type", proTypes, enterEventIds, unlockEventIds, callback);
    }

    /** Pay page for the given features. */
    public static void openFeatureProPage(Activity activity, ArrayList<String> proTypes, Consumer<Intent> callback) {
        // Same page without log ids; only the feature types are passed.
        UpgradeProActivity.launchWithTypes(activity, "type", proTypes, callback);
    }

    public static void openProPage(Activity activity, Consumer<Intent> callback) {
        // Both methods open the same page: ProLauncher passes no type list.
        ProLauncher.openPro(activity, callback);
    }

    public static void startProActivity(Activity activity, Consumer<Intent> callback) {
        ProLauncher.openPro(activity, callback);
    }
}
