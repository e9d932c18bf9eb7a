package com.welnolix.perfectme.config;

import app.util6.PreferenceStore;

/**
 * User-research prompts; they are offered from the second app open on, read once per start.
 */
public class ResearchConfig {

    public static boolean enabled;

    public static void init() {
        enabled = PreferenceStore.prefs.getInt("open_app_count", 0) > 1;
    }
}
