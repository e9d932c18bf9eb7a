package segmentation.data;

import android.graphics.Bitmap;

import app.pixel.PixelFormat;

/**
 * Pixels handed to a native model. Type 1 carries data (a Bitmap or a byte array) and type 2 a GL
 * texture id; format is a PixelFormat id.
 */
public class SegmentInput {
    public int type;
    public Object data;
    public int texture;
    public int width;
    public int height;
    public int format;

    public SegmentInput(Bitmap bitmap) {
        this.type = 1;
        this.data = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // ARGB_8888 bitmaps keep their bytes in RGBA order.
        this.format = PixelFormat.PIXEL_RGBA.getId();
    }

    public SegmentInput(byte[] bytes, int width, int height, int format) {
        this.type = 1;
        this.data = bytes;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public boolean isValid() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        return type == 2 ? texture > 0 : data != null;
    }
}
