/*
 * Builds a soft 128x128 single-channel mask of the contour formed by landmark points 208–239 and
 * caches it as a texture, together with the image-space rectangle [x, y, w, h] that the mask
 * covers. The constructor computes the padded rectangle. maskTexture() then rasterizes the same
 * points into that rectangle, so it depends on normalizedRect already being set. When mirrored,
 * the rectangle's y is flipped against image height and the mask rows are flipped to match.
 * release() drops the cached texture, and the next maskTexture() call rebuilds it.
 */
package app.makeup2;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gl4.Texture;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.util6.GeometryUtils;

public class FaceMask {

    private static final float MASK_SIZE = 128;
    private static final float RECT_SCALE = 0.1f;

    private boolean mirrored;
    private final int width;
    private final int height;
    private final float[] landmarks;
    private float[] normalizedRect;
    private Texture maskTexture;

    public FaceMask(float[] landmarks, int imageWidth, int imageHeight, boolean mirrored) {
        this.landmarks = landmarks;
        this.width = imageWidth;
        this.height = imageHeight;
        this.mirrored = mirrored;
        computeRect();
    }

    private void computeRect() {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = Float.MIN_VALUE;
        float bottom = Float.MIN_VALUE;
        for (int i = 208, s = 240; i < s; i++) {
            float x = landmarks[2 * i];
            float y = landmarks[2 * i + 1];
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        float w = right - left;
        float h = bottom - top;
        // Padding is 10% of the longer side on every edge; e.g. a 200x100 contour gets bz=20,
        // giving a 240x140 rect that starts 20 px up and to the left.
        float bz = Math.max(w, h)* RECT_SCALE;

        float[] rect = new float[]{
                left-bz,
                top-bz,
                w+bz*2,
                h+bz*2};
        // coverRect and roundAll write back into the same array, so rect is both input and output
        // here.
        GeometryUtils.coverRect(MASK_SIZE, MASK_SIZE, rect, rect);
        GeometryUtils.roundAll(rect);
        this.normalizedRect = rect;
    }

    public float[] getNormalizedRect() {
        if (!mirrored) {
            return normalizedRect.clone();
        }
        float[] rect = normalizedRect.clone();
        // Vertical flip: the new top is the old bottom edge measured from the image bottom; e.g.
        // height 480, y 100, h 80 gives y 300.
        rect[1] = height - (rect[1] + rect[3]);
        return rect;
    }

    /**
     * Builds the texture on the first call and caches it; every call hands out
     * maskTexture.retain() rather than the cached field itself.
     */
    public Texture maskTexture() {
        if (maskTexture == null) {
            List points = new ArrayList();
            for (int i = 208, s = 240; i < s; i++) {
                // Maps each landmark from image pixels into the 0..128 mask space of
                // normalizedRect; e.g. a point at x = left + w/2 lands at 64.
                float x = (landmarks[2 * i] - normalizedRect[0]) / normalizedRect[2] * MASK_SIZE;
                float y = (landmarks[2 * i + 1] - normalizedRect[1]) / normalizedRect[3] * MASK_SIZE;
                points.add(new Point(x, y));
            }
            MatOfPoint mat = new MatOfPoint();
            mat.fromList(points);
            Mat maskMat = Mat.zeros((int) MASK_SIZE, (int) MASK_SIZE, CvType.CV_8UC1);
            Imgproc.fillPoly(maskMat, Collections.singletonList(mat), Scalar.all(255), Imgproc.LINE_AA);
            mat.release();
            // An 11x11 Gaussian with sigma 5 feathers the anti-aliased polygon edge, so the mask
            // fades out instead of cutting off.
            Imgproc.GaussianBlur(maskMat, maskMat, new Size(11, 11), 5);
            // Flips rows to match the vertical flip applied in getNormalizedRect.
            if (mirrored) {
                Core.flip(maskMat, maskMat, 0);
            }
            Bitmap maskBitmap = Bitmap.createBitmap((int) MASK_SIZE, (int) MASK_SIZE, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(maskMat, maskBitmap);
            maskMat.release();
            this.maskTexture = new Texture(maskBitmap);
            // The bitmap is not referenced after the Texture is constructed, so it is recycled at
            // once.
            maskBitmap.recycle();
        }
        return maskTexture.retain();
    }

    public void release() {
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }
}
