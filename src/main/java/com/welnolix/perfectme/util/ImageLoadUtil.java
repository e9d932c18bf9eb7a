package com.welnolix.perfectme.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import app.device2.EncryptUtil;

/**
 * Image loading helpers over Glide.
 */
public class ImageLoadUtil {

    /** Loads an image from the app's assets, given its path inside them. */
    public static void loadAssetImage(Context context, String assetPath, ImageView imageView) {
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).into(imageView);
    }

    /** Loads an image file, given its path, into the view. */
    public static void loadImageFile(ImageView imageView, String path, Context context) {
        // A String model goes to Glide as is, so it may also be a url.
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * Loads a resource file from the resource CDN, given its path there, with or without the
     * memory cache; the listener (may be null) hears how the load ended.
     */
    public static void loadWithOptions(Context context, ImageView imageView, String path, boolean skipMemoryCache,
                                       RequestListener<Drawable> listener) {
        // Callers pass the bare path; Glide loads what EncryptUtil.encryptUrl builds from it.
        // skipMemoryCache still leaves the disk cache in use.
        Glide.with(context).load(EncryptUtil.encryptUrl(path)).skipMemoryCache(skipMemoryCache)
                .listener(listener).into(imageView);
    }
}
