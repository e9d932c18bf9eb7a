/*
 * Builds 128x128 grayscale region masks from a flat array of landmark coordinates and wraps each
 * one as a Texture with its placement rectangle. Each mask method picks runs of landmark indices
 * and computes a padded bounding rectangle around them with computeRect or computeRectFromRanges.
 * It then maps the points into the 128x128 grid with addPoint, fills the polygon with OpenCV,
 * optionally flips it vertically, and uploads it through a Bitmap. The rectangle for points
 * 176..207 is computed once in the constructor and shared by makeRightLipTexture and
 * makeBlurredMask, so those two masks line up. MaskResult turns the pixel rectangle into
 * coordinates normalized by the output size.
 */
package app.face.render;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gl4.Texture;

import com.welnolix.perfectme.util.BitmapUtil;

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

public class LipMaskGenerator {
    public static final Paint paint = new Paint();

    public static final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Read only when the constructor calls initBoundsRect, so changing it affects generators
     * created afterwards, not existing ones.
     */
    public static float padRatio = 0.1f;
    /**
     * Interleaved coordinates: point i is at points[2i] for x and points[2i+1] for y, in the same
     * pixel space that outWidth and outHeight measure.
     */
    private final float[] points;
    private final int outWidth;
    private final int outHeight;
    private boolean flipVertical;
    /**
     * Padded pixel rectangle {x, y, width, height} around points 176..207, reused by
     * makeRightLipTexture and makeBlurredMask instead of being recomputed.
     */
    private float[] boundsRect;

    public LipMaskGenerator(float[] points,
                            int outWidth,
                            int outHeight,
                            boolean flipVertical) {
        this.points = points;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.flipVertical = flipVertical;

        // Runs last because computeRect reads the points field assigned above.
        initBoundsRect();
    }

    //向keyPoints列表中添加一个新的点
    private void addPoint(List<Point> keyPoints, int i, float[] rect) {
        // Maps the point into the 128x128 mask grid relative to rect; with rect (100, 200, 64,
        // 64), the point (132, 232) becomes (64, 64), the centre of the mask.
        float pointX = (points[i * 2] - rect[0]) / rect[2] * 128.0f;
        float pointY = (points[i * 2 + 1] - rect[1]) / rect[3] * 128.0f;
        keyPoints.add(new Point(pointX, pointY));
    }

    //根据点的坐标更新边界框的信息。它通过比较每个点的坐标值，更新了边界框的最小和最大坐标值
    private void expandBounds(float[] bounds, int first, int last) {
        // Both ends of the range are inclusive, so first = 33 and last = 37 visit five points.
        for (int i = first; i <= last; i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];
            bounds[0] = Math.min(bounds[0], x);
            bounds[1] = Math.min(bounds[1], y);
            bounds[2] = Math.max(bounds[2], x);
            bounds[3] = Math.max(bounds[3], y);
        }
    }

    //计算了一个矩形的坐标范围，并考虑了一定的边距，最终得到了一个扩展后的矩形坐标框。
    private float[] computeRect(int first, int last, float padRatio) {
        //初始化一个包含四个元素的数组 bounds，用于存储边界框上的最小和最大坐标。初始时，最小坐标被设为一个极大值，最大坐标被设为一个极小值
        float[] bounds = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MIN_VALUE,
                Float.MIN_VALUE,
        };
        // 调用 expandBounds 方法，根据指定范围 [first, last] 中的点更新边界框的坐标。
        expandBounds(bounds, first, last);

        // 从 bounds 中提取最小和最大坐标，并计算矩形的宽度和高度。
        float minX = bounds[0];
        float minY = bounds[1];
        float maxX = bounds[2];
        float maxY = bounds[3];
        float width = maxX - minX;
        float height = maxY - minY;

        // 计算填充大小，根据宽度和高度的较大值乘以填充比例。
        float pad = Math.max(width, height) * padRatio;
        // 更新矩形的坐标和尺寸，考虑到填充的影响。
        minX = minX - pad;
        minY = minY - pad;
        width = width + pad * 2.0f;
        height = height + pad * 2.0f;

        // 创建一个新的 rect 数组，包含更新后的矩形坐标和尺寸。
        float[] rect = new float[]{
                minX, minY, width, height
        };
        // 调用 GeometryUtils 类中的 coverRect 方法，按 128x128 调整矩形。
        GeometryUtils.coverRect(128.0f, 128.0f, rect, rect);
        // 调用 GeometryUtils 类中的 roundAll 方法处理矩形坐标。
        GeometryUtils.roundAll(rect);

        // 返回更新后的矩形坐标框（rect）。
        return rect;
    }


    /**
     * Same steps as computeRect, but the box covers the union of two inclusive index ranges and
     * the padding ratio is fixed at 0.1.
     */
    private float[] computeRectFromRanges(int first1, int last1, int first2, int last2) {
        float[] bounds = new float[]{
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                Float.MIN_VALUE,
                Float.MIN_VALUE,
        };

        //两次调用
        expandBounds(bounds, first1, last1);
        expandBounds(bounds, first2, last2);

        float minX = bounds[0];
        float minY = bounds[1];
        float maxX = bounds[2];
        float maxY = bounds[3];
        float width = maxX - minX;
        float height = maxY - minY;

        float pad = Math.max(width, height) * 0.1f;
        minX = minX - pad;
        minY = minY - pad;
        width = width + pad * 2.0f;
        height = height + pad * 2.0f;

        float[] rect = new float[]{
                minX, minY, width, height
        };
        GeometryUtils.coverRect(128.0f, 128.0f, rect, rect);
        GeometryUtils.roundAll(rect);

        return rect;
    }

    private void initBoundsRect() {
        float padRatio = LipMaskGenerator.padRatio;
        // The end index 207 is inclusive, which matches the exclusive bound 208 used by the loops
        // that read this rectangle.
        boundsRect = computeRect(176, 207, padRatio);
    }

    //绘制正确的嘴唇纹理
    public MaskResult makeRightLipTexture() {
        float[] rect = boundsRect;
        int startIndex = 176;
        int endIndex = 208;


        List<Point> keyPoints = new ArrayList<>();
        //将嘴唇上部的点添加到 keyPoints 列表中
        for (int i = startIndex; i < endIndex; i++) {
            addPoint(keyPoints, i, rect);
        }

        MatOfPoint matOfPoint = new MatOfPoint();
        matOfPoint.fromList(keyPoints);
        Mat image = Mat.zeros(128, 128, CvType.CV_8UC1);
        // fillPoly joins the points in list order and closes the last point back to the first;
        // pixels inside become 255, pixels outside stay 0, and LINE_AA gives the border
        // intermediate values.
        Imgproc.fillPoly(image, Collections.singletonList(matOfPoint), Scalar.all(255.0), Imgproc.LINE_AA);

        if (flipVertical) {
            // Flip code 0 reverses the row order, so the mask is flipped top to bottom after
            // drawing; MaskResult applies the matching flip to the rectangle.
            Core.flip(image, image, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // The single-channel mask is expanded into the ARGB bitmap so Texture can be built from
        // it.
        Utils.matToBitmap(image, bitmap);
        Texture texture = new Texture(bitmap);
        // 释放资源
        bitmap.recycle();
        // Passes boundsRect, the same rectangle addPoint used, so the texture and its placement
        // agree.
        return new MaskResult(outWidth, outHeight, texture, boundsRect, flipVertical);
    }

    //绘制正确的嘴巴纹理
    public MaskResult makeInnerLipTexture(int startIndex, int endIndex) {
        paint.reset();
        //根据条件判断确定是否需要垂直翻转
        boolean needFlipV = flipVertical;
        // This uses a wider 0.3 padding and a rectangle computed on each call, not the cached
        // boundsRect, so each caller's range gets its own frame.
        float[] rect = computeRect(startIndex, endIndex, 0.3f);
        // 创建一个包含关键点坐标的列表
        List<Point> keyPoints = new ArrayList<>();
        // 在给定的索引范围内添加嘴巴内部区域的关键点坐标到 keyPoints 列表中
        for (int i = startIndex; i <= endIndex; i++) {
            addPoint(keyPoints, i, rect);
        }

        MatOfPoint matOfPoint = new MatOfPoint();
        matOfPoint.fromList(keyPoints);
        Mat image = Mat.zeros(128, 128, CvType.CV_8UC1);
        Imgproc.fillPoly(image, Collections.singletonList(matOfPoint), Scalar.all(255.0), Imgproc.LINE_AA);

        if (needFlipV) {
            Core.flip(image, image, 0);
        }

        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);
        Texture texture = new Texture(bitmap);
        // 释放资源
        bitmap.recycle();
        return new MaskResult(outWidth, outHeight, texture, rect, flipVertical);
    }

    //使用高斯模糊绘制雾化效果
    public Texture makeBlurredMask() {
        float[] rect = boundsRect;

        int startIndex = 208;
        int endIndex = 240;

        List<Point> keyPoints = new ArrayList<>();
        // Points 208..239 are mapped into the frame computed from 176..207, so this mask shares
        // its placement with makeRightLipTexture; parts of the polygon beyond the grid are clipped
        // by fillPoly.
        for (int i = startIndex; i < endIndex; i++) {
            addPoint(keyPoints, i, rect);
        }

        MatOfPoint matOfPoint = new MatOfPoint();
        matOfPoint.fromList(keyPoints);

        Mat image = Mat.zeros(128, 128, CvType.CV_8UC1);
        Imgproc.fillPoly(image, Collections.singletonList(matOfPoint), Scalar.all(255.0), Imgproc.LINE_AA);
        // An 11x11 kernel with sigma 5 turns the hard polygon edge into a soft gradient from 255
        // to 0, which gives the feathered mask.
        Imgproc.GaussianBlur(image, image, new Size(11.0, 11.0), 5.0);
        if (flipVertical) {
            Core.flip(image, image, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);

        Texture texture = new Texture(bitmap);
        BitmapUtil.recycle(bitmap);
        return texture;
    }


    //绘制左眉毛纹理
    public MaskResult makeLeftBrowTexture() {
        // Start time for the debug log below, which reports the milliseconds spent building the
        // mask before the Texture is created.
        long currentTimeMillis = System.currentTimeMillis();
        float[] rect = computeRectFromRanges(33, 37, 64, 67);
        List<Point> keyPoints = new ArrayList<>();
        // One run of points is walked forward and the other is walked backward (67 down to 64), so
        // together they trace a single closed outline instead of a self-crossing shape.
        for (int i = 33; i <= 37; i++) {
            addPoint(keyPoints, i, rect);
        }
        for (int i = 67; i >= 64; i--) {
            addPoint(keyPoints, i, rect);
        }
        MatOfPoint matOfPoint = new MatOfPoint();
        matOfPoint.fromList(keyPoints);
        Mat image = Mat.zeros(128, 128, CvType.CV_8UC1);
        Imgproc.fillPoly(image, Collections.singletonList(matOfPoint), Scalar.all(255.0), Imgproc.LINE_AA);

        if(flipVertical) {
            Core.flip(image, image, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);
        Log.d("fillLipTexture", "makeLeftBrowTexture " + (System.currentTimeMillis() - currentTimeMillis));

        Texture texture = new Texture(bitmap);
        bitmap.recycle();
        return new MaskResult(outWidth, outHeight, texture, rect, flipVertical);
    }

    //绘制鼻子纹理
    public MaskResult makeNoseTexture() {
        // Reuses the 0.3-padded single-range path with points 132..153.
        return makeInnerLipTexture(132, 153);
    }

    //绘制右眉毛纹理
    public MaskResult makeRightBrowTexture() {
        float[] rect = computeRectFromRanges(38, 42, 68, 71);

        List<Point> keyPoints = new ArrayList<>();
        for (int i = 38; i <= 42; i++) {
            addPoint(keyPoints, i, rect);
        }
        // The reverse walk over 71..68 closes the outline, in the same way as in
        // makeLeftBrowTexture.
        for (int i = 71; i >= 68; i--) {
            addPoint(keyPoints, i, rect);
        }
        MatOfPoint matOfPoint = new MatOfPoint();
        matOfPoint.fromList(keyPoints);
        Mat image = Mat.zeros(128, 128, CvType.CV_8UC1);
        Imgproc.fillPoly(image, Collections.singletonList(matOfPoint), Scalar.all(255.0), Imgproc.LINE_AA);
        if (flipVertical) {
            Core.flip(image, image, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);
        Texture texture = new Texture(bitmap);
        BitmapUtil.recycle(bitmap);
        return new MaskResult(outWidth, outHeight, texture, rect, flipVertical);
    }

    //绘制外唇（outer lip）的纹理。它的主要步骤包括定义外唇的边界、填充多边形以形成外唇的形状，然后将生成的位图转换为纹理并返回
    public MaskResult makeOuterLipTexture() {
        // Reuses the 0.3-padded single-range path with points 154..175.
        return makeInnerLipTexture(154, 175);
    }

    //表示一个纹理操作的结果，其中包括标准化的矩形和一个纹理（Texture）
    public static class MaskResult {
        public Texture bitmap;
        public final float[] normRect;

        /**
         * Here points is the pixel rectangle {x, y, width, height}, not landmark data. Each value
         * is divided by the output size to get the 0..1 range.
         */
        public MaskResult(int outWidth, int outHeight, Texture bitmap, float[] points, boolean flipVertical) {
            this.bitmap = bitmap;
            if (flipVertical) {
                // With a vertical flip, the top edge is measured from the bottom instead: for y
                // 200, height 100 and outHeight 1000, y becomes 1 - 300/1000 = 0.7, where it would
                // be 0.2 without the flip.
                normRect = new float[]{
                        points[0] / outWidth,
                        1.0f - (points[1] + points[3]) / outHeight,
                        points[2] / outWidth,
                        points[3] / outHeight,
                };
            } else {
                normRect = new float[]{
                        points[0] / outWidth,
                        points[1] / outHeight,
                        points[2] / outWidth,
                        points[3] / outHeight,
                };
            }
        }

        public float[] getNormRect() {
            return normRect;
        }

        public Texture getBitmap() {
            return bitmap;
        }
    }
}
