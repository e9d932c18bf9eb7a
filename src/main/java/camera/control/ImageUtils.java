/*
 * Bitmap helpers for captured frames. One turns an ImageProxy's plane bytes into a decoded Bitmap;
 * the other rotates and optionally mirrors a Bitmap, replacing the source.
 */
package camera.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public abstract class ImageUtils {
    /**
     * Rotates first and then flips horizontally. If a new bitmap is produced, the input is
     * recycled, so callers must use only the returned one.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, boolean mirror, int angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (result == null) {
            result = bitmap;
        }
        if (bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Copies the planes in order into one heap buffer and decodes it as a compressed image;
     * BitmapFactory returns null when the bytes cannot be decoded.
     */
    public static Bitmap imageProxyToBitmap(ImageProxy imageProxy) {
        int n = 0;
        for (ImageProxy.PlaneProxy plane : imageProxy.getPlanes()) {
            n += plane.getBuffer().remaining();
        }
        ByteBuffer buffer = ByteBuffer.allocate(n);
        for (ImageProxy.PlaneProxy plane : imageProxy.getPlanes()) {
            // put advances each plane buffer's position, so the planes read as empty afterwards.
            buffer.put(plane.getBuffer());
        }
        byte[] bytes = buffer.array();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
