package com.welnolix.perfectme.util;

import android.content.SharedPreferences;

import app.util6.PreferenceStore;

/**
 * The app's "perfectMeData" preferences under the names these callers use; the store itself is
 * PreferenceStore's (opened on first use from the application context), so both read and write
 * the same values.
 */
public abstract class PerfectMePrefs {
    public static SharedPreferences preferences;
    public static SharedPreferences prefs;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    static {
        // Runs on first access of this class.
        preferences = PreferenceStore.getPrefs();
        // All three fields refer to the same SharedPreferences object.
        prefs = preferences;
        sharedPreferences = preferences;
        // One Editor is shared by all callers. Edits take effect only after apply or commit.
        editor = PreferenceStore.prefsEditor;
    }
}
