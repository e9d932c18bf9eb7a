package com.welnolix.perfectme.data;

/**
 * Whether the AI face palette is on for the photo being edited; a new pick turns it off.
 */
public class ColorPalette {
    private static final ColorPalette INSTANCE = new ColorPalette();

    /**
     * volatile, so a value set on one thread is seen by reads on any other without locking.
     */
    private volatile boolean enabled;

    public static ColorPalette getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
