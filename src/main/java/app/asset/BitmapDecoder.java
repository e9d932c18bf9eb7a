/*
 * Both helpers prefix the given path with "tmp/" and pass it on: loadBitmap to EncryptShaderUtil
 * for a Bitmap, loadTempPath to GlUtil.loadShaderFromAsset for a string.
 */
package app.asset;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

import app.gl6.GlUtil;

public abstract class BitmapDecoder {
    public static Bitmap loadBitmap(String path) {
        return EncryptShaderUtil.instance.getImageFromAsset("tmp/" + path);
    }

    public static String loadTempPath(String path) {
        return GlUtil.loadShaderFromAsset("tmp/" + path);
    }
}
