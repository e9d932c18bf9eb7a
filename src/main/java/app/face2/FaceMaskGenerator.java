package app.face2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.gl4.Texture;

import com.welnolix.perfectme.util.BitmapUtil;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import app.util6.GeometryUtils;

/**
 * Builds and caches eye and eye-contour mask textures per face index i. fArr holds landmark x,y
 * pairs normalised inside rectF, and size is the image size in pixels. Entries stay cached until
 * release, and release frees only the eye mask caches.
 */
public class FaceMaskGenerator {
    private final int[] leftContourIdx = {132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153};
    private final ConcurrentHashMap leftContourBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftContourMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftEyeBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftEyeMaskCache = new ConcurrentHashMap();
    private final int[] leftMaskIdx = {154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175};
    private final ConcurrentHashMap leftEyeRadiusCache = new ConcurrentHashMap();
    private final int[] rightContourIdx = {260, 261, 262, 263, 264, 265, 265, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277, 278};
    private final int[] rightMaskIdx = {240, 241, 242, 243, 244, 245, 245, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258};
    private final ConcurrentHashMap rightContourBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightContourMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeRadiusCache = new ConcurrentHashMap();
    private boolean flipY = true;

    /**
     * Builds a path through the given landmarks, shifted by the top-left corner of rectF2 so it
     * draws into a bitmap of that rect. Each segment is a quadTo whose control point is the
     * previous landmark and whose end is the current one. close joins the last point back to the
     * first.
     */
    private Path buildContourPath(float[] fArr, RectF rectF, int[] iArr, RectF rectF2, Size size) {
        Path path = new Path();
        for (int i = 0; i < iArr.length; i++) {
            PointF pixelPoint = toPixelPoint(fArr, iArr[i], rectF, size);
            if (i == 0) {
                path.moveTo(pixelPoint.x - rectF2.left, pixelPoint.y - rectF2.top);
            } else {
                PointF pixelPoint2 = toPixelPoint(fArr, iArr[i - 1], rectF, size);
                float f = pixelPoint2.x;
                float f2 = rectF2.left;
                float f3 = pixelPoint2.y;
                float f4 = rectF2.top;
                path.quadTo(f - f2, f3 - f4, pixelPoint.x - f2, pixelPoint.y - f4);
            }
        }
        path.close();
        return path;
    }

    private RectF computeBounds(float[] fArr, int[] iArr, RectF rectF, Size size) {
        float f = Float.MAX_VALUE;
        float f2 = Float.MAX_VALUE;
        float f3 = Float.MIN_VALUE;
        float f4 = Float.MIN_VALUE;
        for (int i : iArr) {
            PointF pixelPoint = toPixelPoint(fArr, i, rectF, size);
            f = Math.min(pixelPoint.x, f);
            f3 = Math.max(pixelPoint.x, f3);
            f2 = Math.min(pixelPoint.y, f2);
            f4 = Math.max(pixelPoint.y, f4);
        }
        return new RectF(f, f2, f3, f4);
    }

    /**
     * Landmark i sits at fArr[2i] and fArr[2i+1], normalised inside rectF, which is itself
     * normalised to size. Example: rect left 0.2, width 0.5, x 0.4 and an image width of 1000 give
     * (0.2 + 0.2) * 1000 = 400. With flipY set, y is mirrored against the image height.
     */
    private PointF toPixelPoint(float[] fArr, int i, RectF rectF, Size size) {
        int i2 = i * 2;
        float width = (rectF.left + (fArr[i2] * rectF.width())) * size.getWidth();
        float height = (rectF.top + (fArr[i2 + 1] * rectF.height())) * size.getHeight();
        if (this.flipY) {
            height = size.getHeight() - height;
        }
        return new PointF(width, height);
    }

    /**
     * Same mapping as toPixelPoint but without pixel scaling or the flip. Ratios computed from
     * these points are therefore independent of image size.
     */
    private PointF toRectPoint(float[] fArr, int i, RectF rectF) {
        int i2 = i * 2;
        return new PointF(rectF.left + (fArr[i2] * rectF.width()), rectF.top + (fArr[i2 + 1] * rectF.height()));
    }

    /**
     * Mean pixel distance from landmark 259 to landmarks 240 through 258, which is 19 points. A
     * NaN cached value is recomputed.
     */
    private Float getLeftEyeRadius(int i, float[] fArr, RectF rectF, Size size) {
        Float f = (Float) this.leftEyeRadiusCache.get(i);
        if (f == null || f.isNaN()) {
            PointF pixelPoint = toPixelPoint(fArr, 259, rectF, size);
            float f2 = 0.0f;
            for (int i2 = 240; i2 <= 258; i2++) {
                f2 += GeometryUtils.distance(pixelPoint, toPixelPoint(fArr, i2, rectF, size));
            }
            this.leftEyeRadiusCache.put(i, Float.valueOf(f2 / 19.0f));
        }
        return (Float) this.leftEyeRadiusCache.get(i);
    }

    private Float getRightEyeRadius(int i, float[] fArr, RectF rectF, Size size) {
        Float f = (Float) this.rightEyeRadiusCache.get(i);
        if (f == null || f.isNaN()) {
            PointF pixelPoint = toPixelPoint(fArr, 279, rectF, size);
            float f2 = 0.0f;
            for (int i2 = 260; i2 <= 278; i2++) {
                f2 += GeometryUtils.distance(pixelPoint, toPixelPoint(fArr, i2, rectF, size));
            }
            this.rightEyeRadiusCache.put(i, Float.valueOf(f2 / 19.0f));
        }
        return (Float) this.rightEyeRadiusCache.get(i);
    }

    // 获取左眼 ROI
    public RectF getLeftEyeBounds(int i, float[] fArr, RectF rectF, Size size) {
        // Bounding box padded by 16 px on each side, because a negative inset grows the rect. An
        // empty cached rect is recomputed.
        RectF rectF2 = (RectF) this.leftEyeBoundsCache.get(Integer.valueOf(i));
        if (rectF2 == null || rectF2.isEmpty()) {
            RectF computeBounds = computeBounds(fArr, this.rightMaskIdx, rectF, size);
            computeBounds.inset(-16.0f, -16.0f);
            this.leftEyeBoundsCache.put(Integer.valueOf(i), computeBounds);
        }
        return (RectF) this.leftEyeBoundsCache.get(Integer.valueOf(i));
    }

    public Texture getLeftEyeMask(int i, float[] fArr, RectF rectF, Size size) {
        // Returns null without caching when the eye is closed or OpenCV fails to load, so a later
        // call tries again.
        if (isEyeOpen(fArr, rectF) && OpenCVLoader.initDebug()) {
            if (this.leftEyeMaskCache.get(Integer.valueOf(i)) == null) {
                RectF leftEyeBounds = getLeftEyeBounds(i, fArr, rectF, size);
                Float leftEyeRadius = getLeftEyeRadius(i, fArr, rectF, size);
                // Guards against a bitmap with zero width or height, which createBitmap rejects,
                // and against a near-zero radius.
                if (leftEyeBounds == null || leftEyeRadius == null || ((int) leftEyeBounds.width()) == 0 || ((int) leftEyeBounds.height()) == 0 || GeometryUtils.nearlyEqual(leftEyeRadius.floatValue(), 0.0f)) {
                    return null;
                }
                Bitmap createBitmap = Bitmap.createBitmap((int) leftEyeBounds.width(), (int) leftEyeBounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                int save = canvas.save();
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(1);
                paint.setColor(-1);
                Path buildContourPath = buildContourPath(fArr, rectF, this.leftContourIdx, leftEyeBounds, size);
                // INTERSECT keeps only the area that lies inside both outlines.
                buildContourPath.op(buildContourPath(fArr, rectF, this.rightMaskIdx, leftEyeBounds, size), Path.Op.INTERSECT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(buildContourPath, paint);
                canvas.restoreToCount(save);
                Mat mat = new Mat();
                Utils.bitmapToMat(createBitmap, mat, true);
                Mat structuringElement = Imgproc.getStructuringElement(0, new org.opencv.core.Size(3.0d, 3.0d));
                // The erosion count and the blur both scale with the radius. Example: radius 50
                // gives round 6, so six passes of a 3x3 erosion, then a 13x13 kernel with sigma 2.
                int round = (int) Math.round(leftEyeRadius.floatValue() * 0.12d);
                Imgproc.erode(mat, mat, structuringElement, new Point(-1.0d, -1.0d), round);
                double d = round;
                Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(d * 2.0d + 1.0d, d * 2.0d + 1.0d), round / 3.0f);
                Bitmap createBitmap2 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, createBitmap2);
                // Both bitmaps are recycled once the texture has been built from the second one.
                BitmapUtil.recycle(createBitmap);
                Texture texture = new Texture(createBitmap2);
                BitmapUtil.recycle(createBitmap2);
                this.leftEyeMaskCache.put(Integer.valueOf(i), texture);
            }
            return (Texture) this.leftEyeMaskCache.get(Integer.valueOf(i));
        }
        return null;
    }

    // 获取左眼部轮廓的 ROI
    public RectF getLeftContourBounds(int i, float[] fArr, RectF rectF, Size size) {
        RectF rectF2 = (RectF) this.leftContourBoundsCache.get(Integer.valueOf(i));
        if (rectF2 == null || rectF2.isEmpty()) {
            RectF computeBounds = computeBounds(fArr, this.leftContourIdx, rectF, size);
            computeBounds.inset(-16.0f, -16.0f);
            this.leftContourBoundsCache.put(Integer.valueOf(i), computeBounds);
        }
        return (RectF) this.leftContourBoundsCache.get(Integer.valueOf(i));
    }

    /**
     * The mask covers the contour minus the eye outline. The 11x11 blur with sigma 5.5 feathers
     * its edges. Unlike the eye masks, this method does no open-eye or OpenCV check.
     */
    public Texture getLeftContourMask(int i, float[] fArr, RectF rectF, Size size) {
        if (this.leftContourMaskCache.get(Integer.valueOf(i)) == null) {
            RectF leftContourBounds = getLeftContourBounds(i, fArr, rectF, size);
            if (leftContourBounds == null) {
                return null;
            }
            // Width and height are truncated to whole pixels.
            Bitmap createBitmap = Bitmap.createBitmap((int) leftContourBounds.width(), (int) leftContourBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(1);
            paint.setAntiAlias(true);
            paint.setColor(-1);
            Path buildContourPath = buildContourPath(fArr, rectF, this.leftContourIdx, leftContourBounds, size);
            Path buildContourPath2 = buildContourPath(fArr, rectF, this.rightMaskIdx, leftContourBounds, size);
            paint.setStyle(Paint.Style.FILL);
            buildContourPath.op(buildContourPath2, Path.Op.DIFFERENCE);
            canvas.drawPath(buildContourPath, paint);
            Mat mat = new Mat();
            Utils.bitmapToMat(createBitmap, mat, true);
            Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(11.0d, 11.0d), 5.5f);
            Bitmap createBitmap2 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, createBitmap2);
            BitmapUtil.recycle(createBitmap);
            Texture texture = new Texture(createBitmap2);
            BitmapUtil.recycle(createBitmap2);
            this.leftContourMaskCache.put(Integer.valueOf(i), texture);
        }
        return (Texture) this.leftContourMaskCache.get(Integer.valueOf(i));
    }

    // 获取右眼部轮廓的 ROI
    public RectF getRightContourBounds(int i, float[] fArr, RectF rectF, Size size) {
        RectF rectF2 = (RectF) this.rightContourBoundsCache.get(Integer.valueOf(i));
        if (rectF2 == null || rectF2.isEmpty()) {
            RectF computeBounds = computeBounds(fArr, this.rightContourIdx, rectF, size);
            computeBounds.inset(-16.0f, -16.0f);
            this.rightContourBoundsCache.put(Integer.valueOf(i), computeBounds);
        }
        return (RectF) this.rightContourBoundsCache.get(Integer.valueOf(i));
    }

    // 获取右眼掩码图像
    public Texture getRightEyeMask(int i, float[] fArr, RectF rectF, Size size) {
        // Same pipeline as getLeftEyeMask, built on the other landmark sets.
        if (isRightEyeOpen(fArr, rectF) && OpenCVLoader.initDebug()) {
            if (this.rightEyeMaskCache.get(Integer.valueOf(i)) == null) {
                RectF rightContourBounds = getRightContourBounds(i, fArr, rectF, size);
                Float rightEyeRadius = getRightEyeRadius(i, fArr, rectF, size);
                if (rightContourBounds == null || rightEyeRadius == null || ((int) rightContourBounds.width()) == 0 || ((int) rightContourBounds.height()) == 0 || GeometryUtils.nearlyEqual(rightEyeRadius.floatValue(), 0.0f)) {
                    return null;
                }
                Bitmap createBitmap = Bitmap.createBitmap((int) rightContourBounds.width(), (int) rightContourBounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                int save = canvas.save();
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(1);
                paint.setColor(-1);
                Path buildContourPath = buildContourPath(fArr, rectF, this.leftMaskIdx, rightContourBounds, size);
                buildContourPath.op(buildContourPath(fArr, rectF, this.rightContourIdx, rightContourBounds, size), Path.Op.INTERSECT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(buildContourPath, paint);
                canvas.restoreToCount(save);
                Mat mat = new Mat();
                Utils.bitmapToMat(createBitmap, mat, true);
                Mat structuringElement = Imgproc.getStructuringElement(0, new org.opencv.core.Size(3.0d, 3.0d));
                int round = (int) Math.round(rightEyeRadius.floatValue() * 0.12d);
                Imgproc.erode(mat, mat, structuringElement, new Point(-1.0d, -1.0d), round);
                double d = round;
                Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(d * 2.0d + 1.0d, d * 2.0d + 1.0d), round / 3.0f);
                Bitmap createBitmap2 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, createBitmap2);
                BitmapUtil.recycle(createBitmap);
                Texture texture = new Texture(createBitmap2);
                BitmapUtil.recycle(createBitmap2);
                this.rightEyeMaskCache.put(Integer.valueOf(i), texture);
            }
            return (Texture) this.rightEyeMaskCache.get(Integer.valueOf(i));
        }
        return null;
    }

    public RectF getRightEyeBounds(int i, float[] fArr, RectF rectF, Size size) {
        RectF rectF2 = (RectF) this.rightEyeBoundsCache.get(Integer.valueOf(i));
        if (rectF2 == null || rectF2.isEmpty()) {
            RectF computeBounds = computeBounds(fArr, this.leftMaskIdx, rectF, size);
            computeBounds.inset(-16.0f, -16.0f);
            this.rightEyeBoundsCache.put(Integer.valueOf(i), computeBounds);
        }
        return (RectF) this.rightEyeBoundsCache.get(Integer.valueOf(i));
    }

    // 获取右眼轮廓的掩码图片
    public Texture getRightContourMask(int i, float[] fArr, RectF rectF, Size size) {
        if (this.rightContourMaskCache.get(Integer.valueOf(i)) == null) {
            RectF rightEyeBounds = getRightEyeBounds(i, fArr, rectF, size);
            if (rightEyeBounds == null) {
                return null;
            }
            Bitmap createBitmap = Bitmap.createBitmap((int) rightEyeBounds.width(), (int) rightEyeBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(1);
            paint.setAntiAlias(true);
            paint.setColor(-1);
            Path buildContourPath = buildContourPath(fArr, rectF, this.leftMaskIdx, rightEyeBounds, size);
            Path buildContourPath2 = buildContourPath(fArr, rectF, this.rightContourIdx, rightEyeBounds, size);
            paint.setStyle(Paint.Style.FILL);
            buildContourPath.op(buildContourPath2, Path.Op.DIFFERENCE);
            canvas.drawPath(buildContourPath, paint);
            Mat mat = new Mat();
            Utils.bitmapToMat(createBitmap, mat, true);
            Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(11.0d, 11.0d), 5.5f);
            Bitmap createBitmap2 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, createBitmap2);
            BitmapUtil.recycle(createBitmap);
            Texture texture = new Texture(createBitmap2);
            BitmapUtil.recycle(createBitmap2);
            this.rightContourMaskCache.put(Integer.valueOf(i), texture);
        }
        return (Texture) this.rightContourMaskCache.get(Integer.valueOf(i));
    }

    // 判断左眼是否张开
    public boolean isEyeOpen(float[] fArr, RectF rectF) {
        PointF rectPoint = toRectPoint(fArr, 72, rectF);
        PointF rectPoint2 = toRectPoint(fArr, 73, rectF);
        float sqrt = (float) Math.sqrt(Math.pow(rectPoint.x - rectPoint2.x, 2.0d) + Math.pow(rectPoint.y - rectPoint2.y, 2.0d));
        PointF rectPoint3 = toRectPoint(fArr, 104, rectF);
        PointF rectPoint4 = toRectPoint(fArr, 105, rectF);
        return (sqrt * 6.0f) / ((float) Math.sqrt(Math.pow(rectPoint4.x - rectPoint3.x, 2.0d) + Math.pow(rectPoint4.y - rectPoint3.y, 2.0d))) > 0.1f;
    }

    // 判断右眼是否张开
    public boolean isRightEyeOpen(float[] fArr, RectF rectF) {
        PointF rectPoint = toRectPoint(fArr, 75, rectF);
        PointF rectPoint2 = toRectPoint(fArr, 76, rectF);
        float sqrt = (float) Math.sqrt(Math.pow(rectPoint.x - rectPoint2.x, 2.0d) + Math.pow(rectPoint.y - rectPoint2.y, 2.0d));
        PointF rectPoint3 = toRectPoint(fArr, 104, rectF);
        PointF rectPoint4 = toRectPoint(fArr, 105, rectF);
        return (sqrt * 6.0f) / ((float) Math.sqrt(Math.pow(rectPoint4.x - rectPoint3.x, 2.0d) + Math.pow(rectPoint4.y - rectPoint3.y, 2.0d))) > 0.1f;
    }

    /**
     * Frees only the eye mask textures. Contour masks and the bounds and radius caches are left
     * untouched.
     */
    public void release() {
        Iterator it = this.leftEyeMaskCache.values().iterator();
        while (it.hasNext()) {
            Texture texture = (Texture) it.next();
            if (texture != null) {
                texture.release();
            }
        }
        this.leftEyeMaskCache.clear();
        Iterator it2 = this.rightEyeMaskCache.values().iterator();
        while (it2.hasNext()) {
            Texture texture2 = (Texture) it2.next();
            if (texture2 != null) {
                texture2.release();
            }
        }
        this.rightEyeMaskCache.clear();
    }
}
