/*
 * Turns face landmarks into soft greyscale mask textures, and the padded pixel rectangles they
 * cover, for each eye and each eye contour. Landmarks pass through toPixelPoint into image pixels.
 * computeBounds pads their extent, and buildContourPath traces an outline that an Android Path
 * boolean op then combines with a second outline. OpenCV then erodes and blurs the drawn bitmap,
 * or only blurs it, before it is wrapped in a Texture. The eye masks also depend on an openness
 * ratio, a per-face radius and OpenCV loading, and every value is built on first request and read
 * back on later calls.
 */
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
 * Builds and caches eye and eye-contour mask textures per face index. landmarks holds x,y
 * pairs normalised inside faceRect, and size is the image size in pixels. Entries stay cached until
 * release, and release frees only the eye mask caches.
 */
public class FaceMaskGenerator {
    /**
     * Outer outline for the left contour bounds and the left contour mask, and one of the two
     * outlines intersected for the left eye mask.
     */
    private final int[] leftContourIdx = {132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153};
    /**
     * Every cache is keyed by the boxed face index; bounds caches hold RectF, mask caches Texture
     * and radius caches Float.
     */
    private final ConcurrentHashMap leftContourBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftContourMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftEyeBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap leftEyeMaskCache = new ConcurrentHashMap();
    /**
     * Used as coded for the right eye bounds, as the outline intersected into the right eye mask,
     * and as the outer outline of the right contour mask.
     */
    private final int[] leftMaskIdx = {154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175};
    private final ConcurrentHashMap leftEyeRadiusCache = new ConcurrentHashMap();
    /**
     * Outline for the right contour bounds; it is intersected into the right eye mask and
     * subtracted in the right contour mask.
     */
    private final int[] rightContourIdx = {260, 261, 262, 263, 264, 265, 265, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277, 278};
    /**
     * Outline for the left eye bounds; it is intersected into the left eye mask and subtracted in
     * the left contour mask.
     */
    private final int[] rightMaskIdx = {240, 241, 242, 243, 244, 245, 245, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258};
    private final ConcurrentHashMap rightContourBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightContourMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeBoundsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeMaskCache = new ConcurrentHashMap();
    private final ConcurrentHashMap rightEyeRadiusCache = new ConcurrentHashMap();
    /**
     * Starts true, so toPixelPoint mirrors every y against the image height.
     */
    private boolean flipY = true;

    /**
     * Builds a path through the given landmarks, shifted by the top-left corner of bounds so it
     * draws into a bitmap of that rect. Each segment is a quadTo whose control point is the
     * previous landmark and whose end is the current one. close joins the last point back to the
     * first.
     */
    private Path buildContourPath(float[] landmarks, RectF faceRect, int[] indices, RectF bounds, Size size) {
        Path path = new Path();
        for (int i = 0; i < indices.length; i++) {
            PointF pixelPoint = toPixelPoint(landmarks, indices[i], faceRect, size);
            if (i == 0) {
                // The first landmark only starts the subpath, so a single-index array yields a
                // path with no segments.
                path.moveTo(pixelPoint.x - bounds.left, pixelPoint.y - bounds.top);
            } else {
                PointF prevPoint = toPixelPoint(landmarks, indices[i - 1], faceRect, size);
                float prevX = prevPoint.x;
                float offsetX = bounds.left;
                float prevY = prevPoint.y;
                float offsetY = bounds.top;
                // Because the control point equals the segment's start point, each quadratic
                // collapses to a straight line from the previous landmark to the current one.
                path.quadTo(prevX - offsetX, prevY - offsetY, pixelPoint.x - offsetX, pixelPoint.y - offsetY);
            }
        }
        path.close();
        return path;
    }

    private RectF computeBounds(float[] landmarks, int[] indices, RectF faceRect, Size size) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = Float.MIN_VALUE;
        float bottom = Float.MIN_VALUE;
        // Takes the min and max over the pixel points; callers then grow the rect by 16 px per
        // side, so x values of 100 to 140 become 84 to 156, a width of 72.
        for (int index : indices) {
            PointF pixelPoint = toPixelPoint(landmarks, index, faceRect, size);
            left = Math.min(pixelPoint.x, left);
            right = Math.max(pixelPoint.x, right);
            top = Math.min(pixelPoint.y, top);
            bottom = Math.max(pixelPoint.y, bottom);
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Landmark i sits at landmarks[2i] and landmarks[2i+1], normalised inside faceRect, which is
     * itself normalised to size. Example: rect left 0.2, width 0.5, x 0.4 and an image width of 1000
     * give (0.2 + 0.2) * 1000 = 400. With flipY set, y is mirrored against the image height.
     */
    private PointF toPixelPoint(float[] landmarks, int index, RectF faceRect, Size size) {
        // Two floats per landmark, so index 259 reads landmarks[518] and landmarks[519].
        int offset = index * 2;
        float x = (faceRect.left + (landmarks[offset] * faceRect.width())) * size.getWidth();
        float y = (faceRect.top + (landmarks[offset + 1] * faceRect.height())) * size.getHeight();
        // Example: rect top 0.1, height 0.4, y 0.5 and an image height of 800 give (0.1 + 0.2) *
        // 800 = 240, mirrored to 800 - 240 = 560.
        if (this.flipY) {
            y = size.getHeight() - y;
        }
        return new PointF(x, y);
    }

    /**
     * Same mapping as toPixelPoint but with no image scaling and no flip, so the openness ratios
     * below do not depend on the image size.
     */
    private PointF toRectPoint(float[] landmarks, int index, RectF faceRect) {
        int offset = index * 2;
        return new PointF(faceRect.left + (landmarks[offset] * faceRect.width()), faceRect.top + (landmarks[offset + 1] * faceRect.height()));
    }

    /**
     * Mean pixel distance from landmark 259 to landmarks 240 to 258, which is 19 points, hence the
     * divide by 19. If every point is 10 px away, the sum is 190 and the radius is 10. A NaN
     * result is stored but recomputed on the next call.
     */
    private Float getLeftEyeRadius(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        Float cached = (Float) this.leftEyeRadiusCache.get(faceIndex);
        if (cached == null || cached.isNaN()) {
            PointF pixelPoint = toPixelPoint(landmarks, 259, faceRect, size);
            float sum = 0.0f;
            for (int index = 240; index <= 258; index++) {
                sum += GeometryUtils.distance(pixelPoint, toPixelPoint(landmarks, index, faceRect, size));
            }
            this.leftEyeRadiusCache.put(faceIndex, Float.valueOf(sum / 19.0f));
        }
        return (Float) this.leftEyeRadiusCache.get(faceIndex);
    }

    /**
     * Mirror of getLeftEyeRadius, using centre 279 and landmarks 260 to 278.
     */
    private Float getRightEyeRadius(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        Float cached = (Float) this.rightEyeRadiusCache.get(faceIndex);
        if (cached == null || cached.isNaN()) {
            PointF pixelPoint = toPixelPoint(landmarks, 279, faceRect, size);
            float sum = 0.0f;
            for (int index = 260; index <= 278; index++) {
                sum += GeometryUtils.distance(pixelPoint, toPixelPoint(landmarks, index, faceRect, size));
            }
            this.rightEyeRadiusCache.put(faceIndex, Float.valueOf(sum / 19.0f));
        }
        return (Float) this.rightEyeRadiusCache.get(faceIndex);
    }

    // 获取左眼 ROI
    public RectF getLeftEyeBounds(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        // Recomputed when nothing is stored or the stored rect is empty, meaning right <= left or
        // bottom <= top.
        RectF cached = (RectF) this.leftEyeBoundsCache.get(Integer.valueOf(faceIndex));
        if (cached == null || cached.isEmpty()) {
            // A negative inset grows the rect outward by 16 px on each side.
            RectF bounds = computeBounds(landmarks, this.rightMaskIdx, faceRect, size);
            bounds.inset(-16.0f, -16.0f);
            this.leftEyeBoundsCache.put(Integer.valueOf(faceIndex), bounds);
        }
        return (RectF) this.leftEyeBoundsCache.get(Integer.valueOf(faceIndex));
    }

    public Texture getLeftEyeMask(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        // Returns null without caching when the eye counts as closed or OpenCV's native init
        // fails, so a later call tries again.
        if (isEyeOpen(landmarks, faceRect) && OpenCVLoader.initDebug()) {
            // Once a texture is stored, later calls for this face index return it whatever
            // landmarks they pass, until release.
            if (this.leftEyeMaskCache.get(Integer.valueOf(faceIndex)) == null) {
                RectF leftEyeBounds = getLeftEyeBounds(faceIndex, landmarks, faceRect, size);
                Float leftEyeRadius = getLeftEyeRadius(faceIndex, landmarks, faceRect, size);
                // Bitmap.createBitmap rejects a zero width or height, and a radius near zero would
                // leave no erosion or blur to apply.
                if (leftEyeBounds == null || leftEyeRadius == null || ((int) leftEyeBounds.width()) == 0 || ((int) leftEyeBounds.height()) == 0 || GeometryUtils.nearlyEqual(leftEyeRadius.floatValue(), 0.0f)) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap((int) leftEyeBounds.width(), (int) leftEyeBounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int save = canvas.save();
                // The mask is white inside the path and black elsewhere, and later stages keep
                // that polarity.
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                Path path = buildContourPath(landmarks, faceRect, this.leftContourIdx, leftEyeBounds, size);
                // INTERSECT keeps only the area lying inside both outlines.
                path.op(buildContourPath(landmarks, faceRect, this.rightMaskIdx, leftEyeBounds, size), Path.Op.INTERSECT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                canvas.restoreToCount(save);
                Mat mat = new Mat();
                // The true flag unpremultiplies alpha while filling an RGBA Mat.
                Utils.bitmapToMat(bitmap, mat, true);
                Mat structuringElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new org.opencv.core.Size(3.0d, 3.0d));
                // Erosion scales with eye size: a radius of 10 gives round(1.2) = 1 pass, and a
                // radius of 25 gives 3 passes.
                int round = (int) Math.round(leftEyeRadius.floatValue() * 0.12d);
                // Each pass with the 3x3 rect kernel shrinks the white area by about one pixel; an
                // anchor of (-1, -1) means the kernel centre.
                Imgproc.erode(mat, mat, structuringElement, new Point(-1.0d, -1.0d), round);
                double radius = round;
                // The kernel side 2r + 1 is always odd, as GaussianBlur requires, and sigma is r /
                // 3; r = 3 gives a 7x7 kernel with sigma 1.
                Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(radius * 2.0d + 1.0d, radius * 2.0d + 1.0d), round / 3.0f);
                Bitmap maskBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, maskBitmap);
                // Both intermediate bitmaps are recycled only after the Texture has been built
                // from maskBitmap.
                BitmapUtil.recycle(bitmap);
                Texture texture = new Texture(maskBitmap);
                BitmapUtil.recycle(maskBitmap);
                this.leftEyeMaskCache.put(Integer.valueOf(faceIndex), texture);
            }
            return (Texture) this.leftEyeMaskCache.get(Integer.valueOf(faceIndex));
        }
        return null;
    }

    // 获取左眼部轮廓的 ROI
    public RectF getLeftContourBounds(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        RectF cached = (RectF) this.leftContourBoundsCache.get(Integer.valueOf(faceIndex));
        if (cached == null || cached.isEmpty()) {
            RectF bounds = computeBounds(landmarks, this.leftContourIdx, faceRect, size);
            bounds.inset(-16.0f, -16.0f);
            this.leftContourBoundsCache.put(Integer.valueOf(faceIndex), bounds);
        }
        return (RectF) this.leftContourBoundsCache.get(Integer.valueOf(faceIndex));
    }

    public Texture getLeftContourMask(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        // Cached on null only; unlike the eye masks, this path does not check openness or OpenCV
        // loading.
        if (this.leftContourMaskCache.get(Integer.valueOf(faceIndex)) == null) {
            RectF leftContourBounds = getLeftContourBounds(faceIndex, landmarks, faceRect, size);
            if (leftContourBounds == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) leftContourBounds.width(), (int) leftContourBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            Path path = buildContourPath(landmarks, faceRect, this.leftContourIdx, leftContourBounds, size);
            Path innerPath = buildContourPath(landmarks, faceRect, this.rightMaskIdx, leftContourBounds, size);
            paint.setStyle(Paint.Style.FILL);
            // DIFFERENCE leaves the ring between the outer contour and the inner outline.
            path.op(innerPath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
            Mat mat = new Mat();
            Utils.bitmapToMat(bitmap, mat, true);
            // The fixed 11x11 kernel with sigma 5.5 softens the ring edge by the same amount for
            // every face size.
            Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(11.0d, 11.0d), 5.5f);
            Bitmap maskBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, maskBitmap);
            BitmapUtil.recycle(bitmap);
            Texture texture = new Texture(maskBitmap);
            BitmapUtil.recycle(maskBitmap);
            this.leftContourMaskCache.put(Integer.valueOf(faceIndex), texture);
        }
        return (Texture) this.leftContourMaskCache.get(Integer.valueOf(faceIndex));
    }

    // 获取右眼部轮廓的 ROI
    public RectF getRightContourBounds(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        RectF cached = (RectF) this.rightContourBoundsCache.get(Integer.valueOf(faceIndex));
        if (cached == null || cached.isEmpty()) {
            RectF bounds = computeBounds(landmarks, this.rightContourIdx, faceRect, size);
            bounds.inset(-16.0f, -16.0f);
            this.rightContourBoundsCache.put(Integer.valueOf(faceIndex), bounds);
        }
        return (RectF) this.rightContourBoundsCache.get(Integer.valueOf(faceIndex));
    }

    // 获取右眼掩码图像
    public Texture getRightEyeMask(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        if (isRightEyeOpen(landmarks, faceRect) && OpenCVLoader.initDebug()) {
            if (this.rightEyeMaskCache.get(Integer.valueOf(faceIndex)) == null) {
                // The right eye mask is sized to the right contour bounds, unlike the left eye
                // mask, which uses the left eye bounds.
                RectF rightContourBounds = getRightContourBounds(faceIndex, landmarks, faceRect, size);
                Float rightEyeRadius = getRightEyeRadius(faceIndex, landmarks, faceRect, size);
                if (rightContourBounds == null || rightEyeRadius == null || ((int) rightContourBounds.width()) == 0 || ((int) rightContourBounds.height()) == 0 || GeometryUtils.nearlyEqual(rightEyeRadius.floatValue(), 0.0f)) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap((int) rightContourBounds.width(), (int) rightContourBounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int save = canvas.save();
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                Path path = buildContourPath(landmarks, faceRect, this.leftMaskIdx, rightContourBounds, size);
                path.op(buildContourPath(landmarks, faceRect, this.rightContourIdx, rightContourBounds, size), Path.Op.INTERSECT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                canvas.restoreToCount(save);
                Mat mat = new Mat();
                Utils.bitmapToMat(bitmap, mat, true);
                Mat structuringElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new org.opencv.core.Size(3.0d, 3.0d));
                // Same erosion and blur scaling as the left eye mask.
                int round = (int) Math.round(rightEyeRadius.floatValue() * 0.12d);
                Imgproc.erode(mat, mat, structuringElement, new Point(-1.0d, -1.0d), round);
                double radius = round;
                Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(radius * 2.0d + 1.0d, radius * 2.0d + 1.0d), round / 3.0f);
                Bitmap maskBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, maskBitmap);
                BitmapUtil.recycle(bitmap);
                Texture texture = new Texture(maskBitmap);
                BitmapUtil.recycle(maskBitmap);
                this.rightEyeMaskCache.put(Integer.valueOf(faceIndex), texture);
            }
            return (Texture) this.rightEyeMaskCache.get(Integer.valueOf(faceIndex));
        }
        return null;
    }

    public RectF getRightEyeBounds(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        RectF cached = (RectF) this.rightEyeBoundsCache.get(Integer.valueOf(faceIndex));
        if (cached == null || cached.isEmpty()) {
            // A negative inset grows the rect 16 px outward on each side.
            RectF bounds = computeBounds(landmarks, this.leftMaskIdx, faceRect, size);
            bounds.inset(-16.0f, -16.0f);
            this.rightEyeBoundsCache.put(Integer.valueOf(faceIndex), bounds);
        }
        return (RectF) this.rightEyeBoundsCache.get(Integer.valueOf(faceIndex));
    }

    // 获取右眼轮廓的掩码图片
    public Texture getRightContourMask(int faceIndex, float[] landmarks, RectF faceRect, Size size) {
        if (this.rightContourMaskCache.get(Integer.valueOf(faceIndex)) == null) {
            // The right contour mask is sized to the right eye bounds, the rect built from
            // leftMaskIdx.
            RectF rightEyeBounds = getRightEyeBounds(faceIndex, landmarks, faceRect, size);
            if (rightEyeBounds == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) rightEyeBounds.width(), (int) rightEyeBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            Path path = buildContourPath(landmarks, faceRect, this.leftMaskIdx, rightEyeBounds, size);
            Path innerPath = buildContourPath(landmarks, faceRect, this.rightContourIdx, rightEyeBounds, size);
            paint.setStyle(Paint.Style.FILL);
            path.op(innerPath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
            Mat mat = new Mat();
            Utils.bitmapToMat(bitmap, mat, true);
            Imgproc.GaussianBlur(mat, mat, new org.opencv.core.Size(11.0d, 11.0d), 5.5f);
            Bitmap maskBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, maskBitmap);
            BitmapUtil.recycle(bitmap);
            Texture texture = new Texture(maskBitmap);
            BitmapUtil.recycle(maskBitmap);
            this.rightContourMaskCache.put(Integer.valueOf(faceIndex), texture);
        }
        return (Texture) this.rightContourMaskCache.get(Integer.valueOf(faceIndex));
    }

    // 判断左眼是否张开
    public boolean isEyeOpen(float[] landmarks, RectF faceRect) {
        // Openness is the 72 to 73 distance times 6, divided by the 104 to 105 distance. Example:
        // 0.01 and 0.5 give 0.06 / 0.5 = 0.12, which is above 0.1, so the eye counts as open.
        PointF rectPoint = toRectPoint(landmarks, 72, faceRect);
        PointF rectPoint2 = toRectPoint(landmarks, 73, faceRect);
        float sqrt = (float) Math.sqrt(Math.pow(rectPoint.x - rectPoint2.x, 2.0d) + Math.pow(rectPoint.y - rectPoint2.y, 2.0d));
        PointF rectPoint3 = toRectPoint(landmarks, 104, faceRect);
        PointF rectPoint4 = toRectPoint(landmarks, 105, faceRect);
        // Float division: if the reference distance is zero, a nonzero gap gives Infinity, which
        // counts as open, and a zero gap gives NaN, which counts as closed.
        return (sqrt * 6.0f) / ((float) Math.sqrt(Math.pow(rectPoint4.x - rectPoint3.x, 2.0d) + Math.pow(rectPoint4.y - rectPoint3.y, 2.0d))) > 0.1f;
    }

    // 判断右眼是否张开
    public boolean isRightEyeOpen(float[] landmarks, RectF faceRect) {
        // Uses the pair 75 and 76 against the same 104 to 105 reference distance as the left eye.
        PointF rectPoint = toRectPoint(landmarks, 75, faceRect);
        PointF rectPoint2 = toRectPoint(landmarks, 76, faceRect);
        float sqrt = (float) Math.sqrt(Math.pow(rectPoint.x - rectPoint2.x, 2.0d) + Math.pow(rectPoint.y - rectPoint2.y, 2.0d));
        PointF rectPoint3 = toRectPoint(landmarks, 104, faceRect);
        PointF rectPoint4 = toRectPoint(landmarks, 105, faceRect);
        return (sqrt * 6.0f) / ((float) Math.sqrt(Math.pow(rectPoint4.x - rectPoint3.x, 2.0d) + Math.pow(rectPoint4.y - rectPoint3.y, 2.0d))) > 0.1f;
    }

    /**
     * Bounds and radius caches survive, so masks rebuilt after release reuse the geometry stored
     * for each face index.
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
