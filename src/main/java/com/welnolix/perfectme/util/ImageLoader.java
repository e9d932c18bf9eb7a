package com.welnolix.perfectme.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnolix.perfectme.MyApplication;

import java.io.File;

/** Image loading of the older screens' lists (Glide) and the folder their own files go to. */
public class ImageLoader {
    /** The app's files folder, with a trailing slash. */
    public static String rootPath = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/";

    /** Loads a url, a file path or (otherwise) an asset path into the view. */
    public static void load(ImageView view, String path, Activity activity) {
        // Glide.with throws on a destroyed activity, so late loads are dropped instead.
        if (activity == null || activity.isDestroyed() || path == null) return;
        // Urls are tested first so they are not looked up as files. A path that is not an existing
        // file is taken as an asset path.
        Object model = path.contains("://") ? path
                : new File(path).exists() ? new File(path) : "file:///android_asset/" + path;
        Glide.with(activity).load(model).into(view);
    }
}
