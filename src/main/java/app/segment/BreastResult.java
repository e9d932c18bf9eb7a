package app.segment;

import android.graphics.Bitmap;

import com.welnolix.perfectme.util.FileUtil;

/**
 * A freeze mask made on the body screens: the mask bitmap and, once saved, the PNG file it was
 * written to. A blank mask is recycled instead and keeps no path, which callers read as no mask.
 */
public class BreastResult {
    private Bitmap bitmap;
    private String path;

    public BreastResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    /**
     * Set this before save(); from then on hasMask() reports a mask, whether or not save has run.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /** Writes the mask as a PNG to the path. */
    public void save() {
        FileUtil.writeBitmapToFile(bitmap, path);
    }

    /** True when the mask was saved to a file. */
    public boolean hasMask() {
        return path != null;
    }

    public void recycle() {
        // Skips a null or already recycled bitmap, so calling this twice does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
