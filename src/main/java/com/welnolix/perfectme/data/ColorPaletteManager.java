/*
 * Holds one shared, read-only list of twelve paint colour strings. Every caller gets it through
 * the single instance.
 */
package com.welnolix.perfectme.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The doodle editor's paint colours, as "#RRGGBB" strings. */
public class ColorPaletteManager {
    private static final ColorPaletteManager INSTANCE = new ColorPaletteManager();

    /**
     * The list is wrapped as unmodifiable, so every caller shares it and any add, remove or set
     * throws UnsupportedOperationException.
     */
    private final List<String> colors = Collections.unmodifiableList(Arrays.asList(
            "#FF0000", "#FF8000", "#FFFF00", "#00C000", "#00C0FF", "#0000FF", "#8000FF",
            "#FF6F96", "#8B4513", "#000000", "#808080", "#FFFFFF"));

    public static ColorPaletteManager getInstance() {
        return INSTANCE;
    }

    public List<String> getColors() {
        return colors;
    }
}
