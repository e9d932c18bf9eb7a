package com.welnolix.perfectme.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Color string helpers.
 */
public class ColorUtils {

    /**
     * True when both strings name the same color, however they are written ("#FFF0E0" and
     * "#fff0e0", with or without alpha FF). Empty or unreadable strings match nothing.
     */
    public static boolean isSameColor(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        try {
            // parseColor reads "#RRGGBB" as opaque, so "#FFF0E0" and "#FFFFF0E0" parse to the same
            // int and match.
            return Color.parseColor(a) == Color.parseColor(b);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The color as a "#AARRGGBB" string, the form the color lists compare with isSameColor. */
    public static String toColorKey(int color) {
        // %08X zero-pads to eight digits and prints negative ints as unsigned hex, so Color.RED
        // (-65536) gives "#FFFF0000".
        return String.format("#%08X", color);
    }
}
