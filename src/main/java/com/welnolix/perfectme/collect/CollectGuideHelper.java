/*
 * Shows the collect guide at most once by keeping a preference flag that defaults to true. The
 * flag is cleared when the guide is shown or when CollectDataStore saves, and showGuide returns
 * null whenever the guide is skipped.
 */
package com.welnolix.perfectme.collect;

import android.app.Activity;

import app.util6.PreferenceStore;

public abstract class CollectGuideHelper {
    private static final String KEY_COLLECT_GUIDE = "show_collect_guide";

    public static CollectGuideView showGuide(Activity activity) {
        if (shouldShowGuide()) {
            // The flag is cleared before showing, so the guide is not shown again even if this
            // display is interrupted.
            markGuideShown();
            CollectGuideView guideView = new CollectGuideView();
            guideView.show(activity);
            return guideView;
        }
        return null;
    }

    private static boolean shouldShowGuide() {
        return PreferenceStore.getPrefs().getBoolean(KEY_COLLECT_GUIDE, true);
    }

    public static void markGuideShown() {
        PreferenceStore.edit2()
                .putBoolean(KEY_COLLECT_GUIDE, false)
                .apply();
    }
}
