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

    public InputStream openAsset(String path) throws IOException {
        return context.getAssets().open(path);
    }
}
