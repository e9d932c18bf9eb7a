/*
 * Only the "theme" key is checked, by asking ThemeConfigManager whether the value is usable; every
 * other key answers false.
 */
package com.welnolix.perfectme.helper;

import com.welnolix.perfectme.theme.ThemeConfigManager;

public abstract class ThemeCheckHelper {

    public static boolean hasThemeValue(String key, String value) {
        switch (key) {
            case "theme":
                return ThemeConfigManager.getInstance().isThemeUsable(value);
            default:
                return false;
        }
    }
}
