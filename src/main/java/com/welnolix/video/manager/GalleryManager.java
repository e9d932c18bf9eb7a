package com.welnolix.video.manager;

import android.content.Context;

/** Remembers the gallery path of the last picture saved. */
public abstract class GalleryManager {
    private static final String PREFS = "gallery";
    private static final String KEY_LAST_IMAGE_PATH = "last_image_path";

    public static void saveLastImagePath(Context context, String path) {
        // apply writes asynchronously. A null path removes the stored value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_IMAGE_PATH, path).apply();
    }
}
