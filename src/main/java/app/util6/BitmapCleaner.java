package app.util6;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.jni.RemoveUtil;

public abstract class BitmapCleaner {
    /**
     * Uses native inpainting on capable devices and the Java blend otherwise; isHighQualityEnabled
     * is always false.
     */
    private static Bitmap chooseCleanMethod(Bitmap bitmap, int i, int i2, int i3) {
        if (DeviceLevelManager.isVideoSupported() || isHighQualityEnabled()) {
            ToastUtil.dismiss("HighClean");
            return inpaintWithRemoveUtil(bitmap, i, i2, i3);
        }
        ToastUtil.dismiss("LowClean");
        return cleanLowQuality(bitmap, i, i2, i3);
    }

    /**
     * Runs on the shared executor; the listener is called on that worker thread, not the UI
     * thread.
     */
    public static void cleanAsync(Bitmap bitmap, int i, int i2, int i3, OnFinishListener onFinishListener) {
        ExecutorHolder.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap cleanedBitmap = chooseCleanMethod(bitmap, i, i2, i3);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(cleanedBitmap);
                }
            }
        });
    }

    /**
     * Clamps x and y into the image, then unpacks an ARGB int. Width and height must be at least
     * 1.
     */
    public static ArgbColor getPixelClamped(int[] iArr, int i, int i2, int i3, int i4) {
        if (i < 0) {
            i = 0;
        }
        if (i2 < 0) {
            i2 = 0;
        }
        int i5 = i3 - 1;
        if (i > i5) {
            i = i5;
        }
        int i6 = i4 - 1;
        if (i2 > i6) {
            i2 = i6;
        }
        int i7 = iArr[(i2 * i3) + i];
        ArgbColor argbColor = new ArgbColor((i7 >> 16) & 255, (i7 >> 8) & 255, i7 & 255, (i7 >> 24) & 255);
        return argbColor;
    }

    /**
     * Passes the centre x and y and the radius to the native code as fractions of bitmap width and
     * height. Returns the input bitmap on any failure.
     */
    private static Bitmap inpaintWithRemoveUtil(Bitmap bitmap, int i, int i2, int i3) {
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            RemoveUtil.inpaintJFA(bitmap, (((float) i) * 1.0f) / ((float) bitmap.getWidth()), (((float) i2) * 1.0f) / ((float) bitmap.getHeight()), (((float) i3) * 1.0f) / ((float) bitmap.getWidth()), createBitmap);
            return createBitmap;
        } catch (Exception unused) {
            return bitmap;
        }
    }

    public static boolean isHighQualityEnabled() {
        return false;
    }

    private static Bitmap cleanLowQuality(Bitmap bitmap, int i, int i2, int i3) {
        try {
            Bitmap mutableBitmap = bitmap;
            if (!bitmap.isMutable()) {
                mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // The radius is already in bitmap pixels, as in the inpaint path.
            int screenWidth = i3;
            Point point = new Point(screenWidth, screenWidth);
            // The patch extends 1.5 radii on each side of the centre, clamped at the top-left
            // edge.
            int max = Math.max(i - ((int) (((float) point.x) * 1.5f)), 0);
            int max2 = Math.max(i2 - ((int) (((float) point.y) * 1.5f)), 0);
            // Width is 3 radii unless that overruns the bitmap, in which case it is cut to the
            // remaining width; height works the same way.
            Bitmap createBitmap = Bitmap.createBitmap(mutableBitmap, max, max2, max + ((int) (((float) point.x) * 1.5f) * 2) < mutableBitmap.getWidth() ? (int) (((float) point.x) * 1.5f) * 2 : mutableBitmap.getWidth() - max, max2 + ((int) (((float) point.y) * 1.5f) * 2) < mutableBitmap.getHeight() ? (int) (((float) point.y) * 1.5f) * 2 : mutableBitmap.getHeight() - max2);
            int[] iArr = new int[(createBitmap.getWidth() * createBitmap.getHeight())];
            createBitmap.getPixels(iArr, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            applyPatchFill(createBitmap, iArr, point.x);
            Bitmap createBitmap2 = Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            createBitmap2.setPixels(iArr, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            Bitmap overlayAt = BitmapUtil.overlayAt(mutableBitmap, createBitmap2, max, max2);
            // Only the temporary mutable copy is recycled; the caller's bitmap is left alone.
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
     * patch centre. The original colour's weight grows with distance, giving weight 0 at the
     * centre and 1 at the edge.
     */
    private static void applyPatchFill(Bitmap bitmap, int[] iArr, int i) {
        Point point = new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int i2 = 0; i2 < bitmap.getWidth(); i2++) {
            for (int i3 = 0; i3 < bitmap.getHeight(); i3++) {
                ArgbColor pixelClamped = getPixelClamped(iArr, i2, i3, bitmap.getWidth(), bitmap.getHeight());
                float distance = Vector2D.distance((float) i2, (float) i3, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
                if (((float) i) > distance) {
                    ArgbColor pixelClamped2 = getPixelClamped(iArr, (int) (((float) point.x) + (1.5f * ((float) i))), point.y, bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped3 = getPixelClamped(iArr, (int) (((float) point.x) - (((float) i) * 1.5f)), point.y, bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped4 = getPixelClamped(iArr, point.x, (int) (((float) point.y) + (((float) i) * 1.5f)), bitmap.getWidth(), bitmap.getHeight());
                    ArgbColor pixelClamped5 = getPixelClamped(iArr, point.x, (int) (((float) point.y) - (((float) i) * 1.5f)), bitmap.getWidth(), bitmap.getHeight());
                    // Alpha is averaged here, but the pixel keeps its own alpha; only RGB is
                    // blended.
                    ArgbColor argbColor = new ArgbColor((pixelClamped3.red + pixelClamped2.red + pixelClamped4.red + pixelClamped5.red) / 4, (pixelClamped3.green + pixelClamped2.green + pixelClamped4.green + pixelClamped5.green) / 4, (pixelClamped3.blue + pixelClamped2.blue + pixelClamped4.blue + pixelClamped5.blue) / 4, (pixelClamped3.alpha + pixelClamped2.alpha + pixelClamped4.alpha + pixelClamped5.alpha) / 4);
                    float f = distance / ((float) i);
                    pixelClamped.red = (int) (((float) pixelClamped.red) * f);
                    pixelClamped.green = (int) (((float) pixelClamped.green) * f);
                    pixelClamped.blue = (int) (((float) pixelClamped.blue) * f);
                    argbColor.red = (int) (((float) argbColor.red) * (1.0f - f));
                    argbColor.green = (int) (((float) argbColor.green) * (1.0f - f));
                    argbColor.blue = (int) (((float) argbColor.blue) * (1.0f - f));
                    pixelClamped.red += argbColor.red;
                    pixelClamped.green += argbColor.green;
                    pixelClamped.blue += argbColor.blue;
                    setPixel(iArr, pixelClamped, i2, i3, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    /**
     * Writes an ARGB pixel, ignoring coordinates outside the image.
     */
    public static void setPixel(int[] iArr, ArgbColor argbColor, int i, int i2, int i3, int i4) {
        if (i >= 0) {
            int i5 = i3 - 1;
            if (i <= i5 && i2 >= 0) {
                int i6 = i4 - 1;
                if (i2 <= i6) {
                    iArr[(i2 * i3) + i] = (argbColor.alpha << 24) | (argbColor.red << 16) | (argbColor.green << 8) | argbColor.blue;
                }
            }
        }
    }

    public interface OnFinishListener {
        void onFinish(Bitmap bitmap);
    }
}
