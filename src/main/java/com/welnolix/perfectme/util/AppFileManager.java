package com.welnolix.perfectme.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's bundled files; init must run first (MyApplication.initApp).
 */
public class AppFileManager {

    private static final AppFileManager instance = new AppFileManager();

    private Context context;

    public static AppFileManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** null when the file can't be opened. */
    public InputStream openAsset(String path) {
        try {
            // Before init the context is null and this throws a NullPointerException. Only
            // IOException is caught.
            return context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
