/*
 * Bitmap helpers for image files: a bounds-only decode that reads the picture's size without its
 * pixels, a scaled decode built on it that first subsamples by powers of two and then resizes
 * exactly, and a JPEG writer at quality 90.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers of the feedback module: read a picture's size, decode it scaled down, save it.
 */
public class ImageHelper {

    /** Reads only the size of the picture at path (outWidth/outHeight). */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Decodes the picture so that its shorter side is minSide pixels. */
    public static Bitmap decodeScaled(String path, int minSide) throws IOException {
        BitmapFactory.Options bounds = decodeBounds(path);
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side would still reach minSide after one more
        // halving: 4000x3000 with minSide 720 stops at 4 (3000/8 = 375 < 720), which decodes
        // 1000x750.
        while (shorter / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // The subsampled bitmap is then resized exactly (720/750 gives 960x720); a picture already
        // at or below minSide is returned as decoded.
        float scale = (float) minSide / Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // createScaledBitmap may return its input, which must not be recycled in that case.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Writes the bitmap to file as JPEG. */
    public static void saveTo(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
