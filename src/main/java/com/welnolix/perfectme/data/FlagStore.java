package com.welnolix.perfectme.data;

/**
 * One-shot "pick a path" mode of the photo picker: while enabled, the picker notes the chosen
 * path here and returns instead of opening the photo in the editor.
 */
public class FlagStore {
    private static final FlagStore instance = new FlagStore();

    private boolean enabled;
    private String value;

    public static FlagStore getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Keeps the path picked while the mode is on. */
    public void noteValue(String value) {
        // Leaves the mode on. The caller turns it off with setEnabled(false) once the path is
        // taken.
        this.value = value;
    }
}
