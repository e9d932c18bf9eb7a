package segmentation.data;

import android.graphics.Bitmap;

import app.pixel.PixelFormat;

/**
 * Where a native model writes its result. Type 1 writes into data (a Bitmap), type 2 returns a new
 * texture in texture, and type 3 renders into the target texture.
 */
public class SegmentOutput {
    public int type;
    public Object data;
    public int texture;
    public int target;
    public int width;
    public int height;
    public int format;
    public int mode;
    public int[] pixels;
    /**
     * False writes the mask without its alpha channel.
     */
    public boolean hasAlpha = true;

    public SegmentOutput(Bitmap bitmap) {
        this.type = 1;
        this.data = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.format = PixelFormat.PIXEL_RGBA.getId();
    }

    public boolean isValid() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        return type != 1 || data != null;
    }
}
