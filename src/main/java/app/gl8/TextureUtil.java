package app.gl8;

import android.graphics.Bitmap;

import app.gl6.GlUtil;

/**
 * Bitmap upload and texture deletion for the filters (GlUtil does the GL work).
 */
public final class TextureUtil {
    private TextureUtil() {
    }

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, false);
    }

    /** Returns the new texture id, 0 on failure; recycle frees the bitmap after the upload. */
    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        int id = GlUtil.loadTexture(bitmap);
        // Runs after GlUtil.loadTexture returns, whatever id it gave, so the bitmap is freed even
        // on failure.
        if (recycle && bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        return id;
    }

    public static void deleteTexture(int textureId) {
        // Both 0 and -1 mean no texture, so neither is deleted.
        if (textureId != 0 && textureId != -1) GlUtil.deleteTexture(textureId);
    }
}
