/*
 * Loads images into ImageViews through Glide, from the APK's assets or from the sticker folder at
 * NetworkUtil.HOST; both methods are static, so the singleton holds no state.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

public class GlideUtils {

    private static final GlideUtils ourInstance = new GlideUtils();

    public static GlideUtils getInstance() {
        return ourInstance;
    }

    private GlideUtils() {
    }

    /**
     * 为assets中的图片配置ImageView
     */
    public static void setImageFromAssets(ImageView imageView, String assetImagePath, Context context) {
        InputStream is = AppFileManager.getInstance().openAsset(assetImagePath);
        if (is != null) {
            try {
                Glide.with(context).load("file:///android_asset/" + assetImagePath).into(imageView);
            } catch (Exception e) {
                Log.e("catchError", assetImagePath);
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 为服务器上的贴纸图片配置ImageView
     */
    public static void setImageFromServer(ImageView imageView, String imageName, Context context) {
        // imageName is appended to HOST as it is, so it must be a path relative to the sticker
        // folder.
        Glide.with(context).load(NetworkUtil.HOST + imageName).into(imageView);
    }
}
