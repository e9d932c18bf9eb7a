package com.welnolix.perfectme.data;

/**
 * The photo picked for a temporary edit, and whether the photo behind it changed meanwhile
 * (the picker tells the user once when it did).
 */
public class TempPhotoStore {
    /**
     * There is one instance per process, created when the class loads.
     */
    private static final TempPhotoStore instance = new TempPhotoStore();

    private String tempPhoto;
    private boolean changed;

    public static TempPhotoStore getInstance() {
        return instance;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setTempPhoto(String url) {
        tempPhoto = url;
    }

    public boolean hasTempPhoto() {
        // Only null means no photo, so setTempPhoto(null) clears it.
        return tempPhoto != null;
    }
}
