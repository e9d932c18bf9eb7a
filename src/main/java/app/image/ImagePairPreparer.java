/*
 * Finds the non-black content of the second bitmap and builds a window around it. It runs
 * BeautyProcessor.processInPaint on 512×512 copies of that window taken from both bitmaps. The
 * result is returned together with a blurred crop of the second bitmap and the window's normalised
 * position. findContentBounds supplies the content box; prepare sizes, centres and clamps the
 * window, then crops, scales, processes and frees temporaries. Both inputs must share one size.
 */
package app.image;

import com.welnolix.perfectme.util.BitmapUtils;

import app.util6.Assertions;

import beauty.BeautyProcessor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public abstract class ImagePairPreparer {
    /**
     * Grayscale conversion followed by threshold 0 turns every pixel above 0 into 255, so
     * boundingRect gives the smallest box around all non-black pixels. Alpha is ignored by the
     * conversion.
     */
    private static Rect findContentBounds(Bitmap bitmap) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);
        Mat mat = src;
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.threshold(mat, mat, 0.0, 255.0, Imgproc.THRESH_BINARY);
        Rect bounds = Imgproc.boundingRect(src);
        src.release();
        return bounds;
    }
    public static PreparedPair prepare(Bitmap src, Bitmap original) {
        if (!BitmapUtils.isValid(src) || !BitmapUtils.isValid(original)) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int w2 = original.getWidth();
        int h2 = original.getHeight();
        Assertions.assertTrue(w == w2 && h == h2);
        Rect bounds = findContentBounds(original);
        // An all-black second bitmap gives an empty box, so no result is returned.
        if (bounds.width == 0 || bounds.height == 0) {
            return null;
        }
        float f = 512 * 2.0f;
        // Each side of the window is at least 1024 (or the whole image, if the image is smaller)
        // and at least twice the content size. For example, width 2000 with content width 200
        // gives 1024, and content width 700 gives 1400.
        float mw = Math.max(Math.min(f, (float) w2), bounds.width * 2.0f);
        float mh = Math.max(Math.min(f, (float) h2), bounds.height * 2.0f);
        // Centres the window on the content. The clamps below shift it inside the image and shrink
        // it when it is still larger than the image: an image 600 wide with content 400 wide gives
        // mw 800, then cx 0 and mw 600.
        float cx = (bounds.x + (bounds.width * 0.5f)) - (0.5f * mw);
        float cy = (bounds.y + (bounds.height * 0.5f)) - (0.5f * mh);
        if (cx + mw > w2) {
            cx = w2 - mw;
        }
        if (cx < 0.0f) {
            mw = Math.min(mw, (float) w2);
            cx = 0.0f;
        }
        if (cy + mh > h2) {
            cy = h2 - mh;
        }
        if (cy < 0.0f) {
            mh = Math.min(mh, (float) h2);
            cy = 0.0f;
        }
        // odd Gaussian kernel size scaled to the crop area
        double sqrt = Math.sqrt(bounds.width * bounds.height);
        // The sqrt terms cancel, so r = round(21/512 × sqrt(mw × mh) / 2) × 2 + 1. A 1024×1024
        // window gives 42, then 21, so r = 43.
        int r = (int) (Math.round(sqrt / 512.0d * 21.0d / sqrt * Math.sqrt(mw * mh) / 2.0d) * 2L + 1L);
        // Fractions of the image size let the same crop apply to both bitmaps and let the caller
        // map the result back.
        RectF region = new RectF(cx / w2, cy / h2, (cx + mw) / w2, (cy + mh) / h2);
        Bitmap temp1 = Bitmap.createBitmap(src, (int) (region.left * src.getWidth()), (int) (region.top * src.getHeight()), (int) (region.width() * src.getWidth()), (int) (region.height() * src.getHeight()));
        Bitmap temp2 = Bitmap.createScaledBitmap(temp1, 512, 512, true);
        // createBitmap may return src itself, and createScaledBitmap may return its input when
        // nothing changes, so temp1 is recycled only when it is a separate bitmap.
        if (temp1 != src && temp1 != temp2) {
            BitmapUtils.recycleSafely(temp1);
        }
        Bitmap temp3 = Bitmap.createBitmap(original, (int) (region.left * original.getWidth()), (int) (region.top * original.getHeight()), (int) (region.width() * original.getWidth()), (int) (region.height() * original.getHeight()));
        Bitmap temp4 = Bitmap.createScaledBitmap(temp3, 512, 512, true);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Receives the scaled crops of src and original plus the blank 512×512 bitmap that is
        // returned as pair.first.
        BeautyProcessor.processInPaint(temp2, temp4, bitmap);
        if (temp2 != src) {
            BitmapUtils.recycleSafely(temp2);
        }
        if (temp4 != original) {
            BitmapUtils.recycleSafely(temp4);
        }
        Mat mat = new Mat();
        Utils.bitmapToMat(temp3, mat);
        // The mask is blurred from the unscaled crop of original, so pair.second keeps the
        // window's pixel size rather than 512×512.
        Imgproc.GaussianBlur(mat, mat, new Size((double) r, (double) r), 0.0);
        Bitmap mask = Bitmap.createBitmap(temp3.getWidth(), temp3.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, mask);
        mat.release();
        PreparedPair pair = new PreparedPair();
        pair.first = bitmap;
        pair.second = mask;
        pair.region = region;
        return pair;
    }
}
