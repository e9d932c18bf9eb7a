package com.welnolix.perfectme.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading helpers over Glide.
 */
public class ImageLoadUtil {

    /** Loads an image from the app's assets, given its path inside them. */
    public static void loadAssetImage(Context context, String assetPath, ImageView imageView) {
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).into(imageView);
    }
}
