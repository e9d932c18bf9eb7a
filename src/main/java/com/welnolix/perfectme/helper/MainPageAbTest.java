package com.welnolix.perfectme.helper;

import android.content.Context;

import java.util.Random;

import analytics.events.EventLogger;
import app.util6.PreferenceStore;

/**
 * A/B test of the home page import icons. Each install is put once into group default, A or B;
 * the group is kept in the preferences.
 */
public class MainPageAbTest {

    private static final String KEY = "main_page_ab_group";

    private static final int GROUP_DEFAULT = 0, GROUP_A = 1, GROUP_B = 2;

    private static final MainPageAbTest instance = new MainPageAbTest();

    /**
     * This is -1 until load runs, and isVariantDefault is true for -1.
     */
    private static int group = -1;

    public static MainPageAbTest getInstance() {
        return instance;
    }

    /**
     * Draws the group on the first start, then loads it.
     */
    public static void init() {
        // -1 marks an install that has no group yet; nextInt(3) gives 0, 1 or 2 (default, A or B)
        // with equal chance.
        if (PreferenceStore.prefs.getInt(KEY, -1) == -1) {
            PreferenceStore.prefsEditor.putInt(KEY, new Random().nextInt(3)).apply();
        }
        load();
    }

    public static void load() {
        // With nothing stored, the group falls back to default.
        group = PreferenceStore.getPrefs().getInt(KEY, GROUP_DEFAULT);
    }

    /**
     * The group is decided on the device; there is no remote config to fetch, so this reloads it.
     */
    public static void fetchRemoteConfig(Context context) {
        load();
    }

    public static boolean isVariantA() {
        return group == GROUP_A;
    }

    public static boolean isVariantB() {
        return group == GROUP_B;
    }

    public static boolean isVariantDefault() {
        return !isVariantA() && !isVariantB();
    }

    public static void logEditPageEnter() {
        EventLogger.logEventPair("main_page_ab", "edit_enter_" + groupName());
    }

    public static void logSavePageEnter() {
        EventLogger.logEventPair("main_page_ab", "save_enter_" + groupName());
    }

    private static String groupName() {
        // The suffix forms event values such as "edit_enter_a" or "save_enter_default".
        return isVariantA() ? "a" : isVariantB() ? "b" : "default";
    }
}
