/*
 * Keeps one process-wide highlight color as a static ARGB int behind a static getter and setter.
 */
package com.welnolix.perfectme.helper;

public abstract class AccentColor {

    private static int highlightColor = 0xFFFEF5F5;

    public static int getHighlightColor() {
        return highlightColor;
    }

    public static void setHighlightColor(int highlightColor) {
        AccentColor.highlightColor = highlightColor;
    }
}
