package com.welnolix.perfectme.util;

import android.text.TextUtils;

import app.device2.LanguageUtil;

/**
 * Locale-dependent string choice.
 */
public class LanguageHelper {

    /** On a Chinese locale the Chinese value, when set; otherwise the default value. */
    public static String pickLocalized(String cnValue, String defaultValue) {
        // An empty Chinese value falls back, so a missing translation never shows blank.
        if (LanguageUtil.isChineseLocale() && !TextUtils.isEmpty(cnValue)) {
            return cnValue;
        }
        return defaultValue;
    }
}
