/*
 * Records acceptance of the privacy policy as a has_accept flag in the shared preference store.
 * The prompt is due only when isInstalledAtLeast(5) holds and the flag is not yet set.
 */
package com.welnolix.perfectme.manager;

import android.content.Context;

import version.AppVersionHelper;
import app.util6.PreferenceStore;

public abstract class PrivacyPolicyManager {

    public static void setAccepted(Context context) {

        PreferenceStore.getPrefs().edit().putBoolean("has_accept", true).apply();

    }

    public static boolean shouldShowPrivacy(Context context) {
        if (!AppVersionHelper.isInstalledAtLeast(5)) {
            return false;
        }
        boolean hasAccept = PreferenceStore.getPrefs().getBoolean("has_accept", false);
        return !hasAccept;
    }
}
