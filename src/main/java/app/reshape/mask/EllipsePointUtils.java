/*
 * Builds half-ellipse polygons for the face mask. buildFaceOval derives a rotated ellipse's
 * center, tilt and axes from two end points, then ellipsePolygon samples the arc through OpenCV
 * and converts the points back to Android PointF. The static block loads OpenCV's natives before
 * any Imgproc call.
 */
package app.reshape.mask;

import app.util2.CollectionUtils;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.util6.GeometryUtils;

public abstract class EllipsePointUtils {
    static {
        // OpenCV's natives, loaded as the other OpenCV users here do (FaceCurves, PoseProjector)
        OpenCVLoader.initDebug();
    }

    private static Point toPoint(@NonNull PointF p) {
        return new Point(p.x, p.y);
    }

    private static PointF toPointF(@NonNull Point p) {
        return new PointF((float) p.x, (float) p.y);
    }

    /**
     * 获取椭圆多边形点集
     */
    public static List<PointF> ellipsePolygon(PointF center, Size axes, int angle, int startAngle, int endAngle, int angleStep) {
        MatOfPoint contour = new MatOfPoint();
        // The arc is sampled every angleStep degrees into a MatOfPoint, which holds integer
        // points, so the coordinates come back rounded to whole pixels.
        Imgproc.ellipse2Poly(toPoint(center), axes, angle, startAngle, endAngle, angleStep, contour);
        return CollectionUtils.map(contour.toList(), EllipsePointUtils::toPointF);
    }

    /**
     * 生成椭圆点集
     *
     * @param leftPoint   椭圆左顶点
     * @param centerPoint 椭圆右顶点
     * @param ratio       椭圆缩放系数
     * @param yRatio      椭圆扩展量的比例系数
     * @return 最终生成的椭圆多边形点集
     */
    public static List<PointF> buildFaceOval(PointF leftPoint, PointF centerPoint, float ratio, float yRatio) {
        PointF pCenter = GeometryUtils.lerpPoint(leftPoint, centerPoint, 0.5f);
        float distance = GeometryUtils.distance(leftPoint, centerPoint);
        // 椭圆主轴旋转角度
        int angle = (int) (GeometryUtils.angleBetween(leftPoint, centerPoint) * 180.0 / Math.PI);
        // Only the half arc from 180 to 360 degrees of the ellipse's own rotated frame is sampled,
        // 5 degrees apart, which gives 37 angles.
        int startAngle = 180;
        int endAngle = 360;
        int stepAngle = 5;
        float height = distance * 0.535f;
        // Both axes grow by the same amount. For example, distance 200 gives height 107 and width
        // 80, and ratio 1.5 with yRatio 1 adds 53.5 to each, giving axes 133.5 by 160.5. Ratio 1
        // adds nothing.
        float deltaBig = (ratio - 1) * height * yRatio;
        float width = distance * 0.4f;
        Size size = new Size(width + deltaBig, height + deltaBig);
        return ellipsePolygon(pCenter, size, angle, startAngle, endAngle, stepAngle);
    }
}
