/*
 * Resolves an image or text name with no state of its own. loadScaledBitmap asks EncryptShaderUtil
 * for a file at that path and falls back to loadAssetBitmap, which only decodes once opening the
 * asset succeeds. readAssetText and the exists checks reuse the same asset probe. existsAnywhere
 * takes MyApplication.appContext, so its callers need no Context.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prilaren.utils.EncryptShaderUtil;
import com.welnolix.perfectme.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads resource images and texts by name: a downloaded copy in the app's private files folder
 * first, else the bundled asset of the same name.
 */
public class BitmapFileWriter {

    public static Bitmap loadBitmap(Context context, String path) {
        // The scale reaches only the file lookup; the asset fallback loads at full size.
        return loadScaledBitmap(context, path, 1);
    }

    public static Bitmap loadScaledBitmap(Context context, String path, int scale) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A file that exists but yields a null bitmap still falls through to the asset.
        if (EncryptShaderUtil.instance.isFileExist(path)) {
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromPathWithScale(path, scale);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return loadAssetBitmap(context, path);
    }

    public static Bitmap loadAssetBitmap(Context context, String asset) {
        // Empty names and missing assets return null before the decoder is reached.
        if (TextUtils.isEmpty(asset) || !assetExists(context, asset)) {
            return null;
        }
        return EncryptShaderUtil.instance.getImageFromAsset(asset);
    }

    public static String readAssetText(Context context, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Chunks of up to 4096 bytes are gathered first and decoded once, so a UTF-8 character
            // split between reads stays whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable asset gives null instead of an exception.
            return null;
        }
    }

    public static boolean existsAnywhere(String path) {
        return !TextUtils.isEmpty(path)
                && (EncryptShaderUtil.instance.isFileExist(path) || assetExists(MyApplication.appContext, path));
    }

    public static boolean existsInAssetsOrAssetPath(String path) {
        return existsAnywhere(path);
    }

    private static boolean assetExists(Context context, String asset) {
        try (InputStream ignored = context.getAssets().open(asset)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
