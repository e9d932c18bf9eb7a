/*
 * Removes a blemish around a touch point in a bitmap, either through a native inpainting call or
 * through a pure Java patch fill, and can run the work on a background executor. cleanAsync hands
 * the job to chooseCleanMethod, which picks the path; both paths return the input bitmap unchanged
 * if anything throws. The Java path cuts a square window around the point and blends the pixels
 * inside the radius towards an average of four samples taken 1.5 radii away. It then overlays the
 * window back at its offset. getPixelClamped and setPixel read and write packed ARGB ints in a
 * row-major array.
 */
package app.util6;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.jni.RemoveUtil;

public abstract class BitmapCleaner {
    /**
     * x and y are bitmap pixel coordinates, and radius is in pixels. Because isHighQualityEnabled
     * returns false, the choice rests only on DeviceLevelManager.isVideoSupported().
     */
    private static Bitmap chooseCleanMethod(Bitmap bitmap, int x, int y, int radius) {
        if (DeviceLevelManager.isVideoSupported() || isHighQualityEnabled()) {
            ToastUtil.dismiss("HighClean");
            return inpaintWithRemoveUtil(bitmap, x, y, radius);
        }
        ToastUtil.dismiss("LowClean");
        return cleanLowQuality(bitmap, x, y, radius);
    }

    /**
     * The listener runs on the executor's thread, not the caller's, so UI work inside onFinish
     * must be posted back. A null listener still runs the cleaning but drops the result.
     */
    public static void cleanAsync(Bitmap bitmap, int x, int y, int radius, OnFinishListener onFinishListener) {
        ExecutorHolder.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap cleanedBitmap = chooseCleanMethod(bitmap, x, y, radius);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(cleanedBitmap);
                }
            }
        });
    }

    /**
     * Out-of-range coordinates snap to the nearest edge pixel, so callers can sample past the
     * borders without bounds checks. For example, with width 60, x = 75 reads column 59 and x = -3
     * reads column 0.
     */
    public static ArgbColor getPixelClamped(int[] pixels, int x, int y, int width, int height) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int maxX = width - 1;
        if (x > maxX) {
            x = maxX;
        }
        int maxY = height - 1;
        if (y > maxY) {
            y = maxY;
        }
        int pixel = pixels[(y * width) + x];
        // Unpacks the int as alpha in bits 24 to 31, then red, green and blue; the constructor
        // takes them in red, green, blue, alpha order.
        return new ArgbColor((pixel >> 16) & 255, (pixel >> 8) & 255, pixel & 255, (pixel >> 24) & 255);
    }

    /**
     * Returns a new bitmap of the same size and config filled by RemoveUtil.inpaintJFA. The input
     * is left untouched, and it is returned as is if the native call throws.
     */
    private static Bitmap inpaintWithRemoveUtil(Bitmap bitmap, int x, int y, int radius) {
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            // The point and radius go in as fractions of the bitmap size. With width 400 and x =
            // 100, the x fraction is 0.25. The radius is divided by the width, not the height, for
            // both axes.
            RemoveUtil.inpaintJFA(bitmap, (((float) x) * 1.0f) / ((float) bitmap.getWidth()), (((float) y) * 1.0f) / ((float) bitmap.getHeight()), (((float) radius) * 1.0f) / ((float) bitmap.getWidth()), createBitmap);
            return createBitmap;
        } catch (Exception unused) {
            return bitmap;
        }
    }

    public static boolean isHighQualityEnabled() {
        return false;
    }

    /**
     * If the input is immutable it works on a mutable ARGB_8888 copy and recycles that copy before
     * returning. The caller keeps ownership of the input.
     */
    private static Bitmap cleanLowQuality(Bitmap bitmap, int x, int y, int radius) {
        try {
            Bitmap mutableBitmap = bitmap;
            if (!bitmap.isMutable()) {
                mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // The radius is already in bitmap pixels, as in the inpaint path.
            int patchRadius = radius;
            Point point = new Point(patchRadius, patchRadius);
            // The window reaches (int)(1.5 * radius) on each side of the point, clipped at 0. With
            // radius 20 and the point at (10, 100), that is 30, so left = 0 and top = 70.
            int left = Math.max(x - ((int) (((float) point.x) * 1.5f)), 0);
            int top = Math.max(y - ((int) (((float) point.y) * 1.5f)), 0);
            // The size is twice the half-width unless that would run past the right or bottom
            // edge. In that case it shrinks to reach the edge exactly: with width 200 and left
            // 160, 160 + 60 is not below 200, so the width becomes 40.
            Bitmap createBitmap = Bitmap.createBitmap(mutableBitmap, left, top, left + ((int) (((float) point.x) * 1.5f) * 2) < mutableBitmap.getWidth() ? (int) (((float) point.x) * 1.5f) * 2 : mutableBitmap.getWidth() - left, top + ((int) (((float) point.y) * 1.5f) * 2) < mutableBitmap.getHeight() ? (int) (((float) point.y) * 1.5f) * 2 : mutableBitmap.getHeight() - top);
            int[] pixels = new int[(createBitmap.getWidth() * createBitmap.getHeight())];
            createBitmap.getPixels(pixels, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            // The centre is passed relative to the window. It is off-centre when the window was
            // clipped: (10, 30) in the example above rather than (30, 30).
            applyPatchFill(createBitmap, pixels, point.x, x - left, y - top);
            Bitmap createBitmap2 = Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            createBitmap2.setPixels(pixels, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            // The window pixels are copied into a fresh ARGB_8888 bitmap before overlaying, so the
            // cropped window can be recycled right after.
            Bitmap overlayAt = BitmapUtil.overlayAt(mutableBitmap, createBitmap2, left, top);
            if (mutableBitmap != bitmap) {
                BitmapUtil.recycle(mutableBitmap);
            }
            BitmapUtil.recycle(createBitmap);
            BitmapUtil.recycle(createBitmap2);
            return overlayAt;
        } catch (Exception unused) {
            return bitmap;
        }
    }

    /**
     * Inside the radius, blends each pixel with the average of four samples 1.5 radii from the
     * touch point (centerX, centerY in the patch). The original colour's weight grows with
     * distance, giving weight 0 at the centre and 1 at the edge.
     */
    private static void applyPatchFill(Bitmap bitmap, int[] pixels, int radius, int centerX, int centerY) {
        // Loops over every pixel of the window, but only pixels strictly closer than radius to the
        // centre are rewritten.
        Point point = new Point(centerX, centerY);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                ArgbColor pixelClamped = getPixelClamped(pixels, x, y, bitmap.getWidth(), bitmap.getHeight());
                float distance = Vector2D.distance((float) x, (float) y, (float) point.x, (float) point.y);
                if (((float) radius) > distance) {
                    // The four samples sit 1.5 radii right, left, below and above the centre and
                    // are clamped into the window. For an unclipped window of width 60 with centre
                    // 30 and radius 20, the right sample lands at 60 and reads column 59, distance
                    // 29. That is outside the circle, so the in-place writes do not alter it.
                    ArgbColor pixelClamped2 = getPixelClamped(pixels, (int) (((float) point.x) + (1.5f * ((float) radius))), point.y, bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped3 = getPixelClamped(pixels, (int) (((float) point.x) - (((float) radius) * 1.5f)), point.y, bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped4 = getPixelClamped(pixels, point.x, (int) (((float) point.y) + (((float) radius) * 1.5f)), bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped5 = getPixelClamped(pixels, point.x, (int) (((float) point.y) - (((float) radius) * 1.5f)), bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor argbColor = new ArgbColor((pixelClamped3.red + pixelClamped2.red + pixelClamped4.red + pixelClamped5.red) / 4, (pixelClamped3.green + pixelClamped2.green + pixelClamped4.green + pixelClamped5.green) / 4, (pixelClamped3.blue + pixelClamped2.blue + pixelClamped4.blue + pixelClamped5.blue) / 4, (pixelClamped3.alpha + pixelClamped2.alpha + pixelClamped4.alpha + pixelClamped5.alpha) / 4);
                    // f runs from 0 at the centre to just under 1 at the rim. At distance 5 with
                    // radius 20, f = 0.25: an original red of 200 becomes 50, an average red of
                    // 100 becomes 75, and the result is 125. Alpha keeps the pixel's own value.
                    float f = distance / ((float) radius);
                    pixelClamped.red = (int) (((float) pixelClamped.red) * f);
                    pixelClamped.green = (int) (((float) pixelClamped.green) * f);
                    pixelClamped.blue = (int) (((float) pixelClamped.blue) * f);
                    argbColor.red = (int) (((float) argbColor.red) * (1.0f - f));
                    argbColor.green = (int) (((float) argbColor.green) * (1.0f - f));
                    argbColor.blue = (int) (((float) argbColor.blue) * (1.0f - f));
                    pixelClamped.red += argbColor.red;
                    pixelClamped.green += argbColor.green;
                    pixelClamped.blue += argbColor.blue;
                    setPixel(pixels, pixelClamped, x, y, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    /**
     * Writes are dropped for coordinates outside the width and height, unlike reads, which clamp.
     * Channels are packed as given with no masking, so each should already be in 0 to 255.
     */
    public static void setPixel(int[] pixels, ArgbColor color, int x, int y, int width, int height) {
        if (x >= 0) {
            int maxX = width - 1;
            if (x <= maxX && y >= 0) {
                int maxY = height - 1;
                if (y <= maxY) {
                    pixels[(y * width) + x] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
                }
            }
        }
    }

    /**
     * Receives the cleaned bitmap, or the original one if cleaning threw.
     */
    public interface OnFinishListener {
        void onFinish(Bitmap bitmap);
    }
}
