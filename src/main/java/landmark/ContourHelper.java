package landmark;

import android.graphics.PointF;

import java.util.List;

import app.reshape.mask.EllipsePointUtils;
import app.util6.GeometryUtils2;

/**
 * Extends the 33-point face contour of the 106 landmarks over the forehead.
 */
public final class ContourHelper {

    private ContourHelper() {
    }

    /**
     * Returns, as x,y pairs, the 37-point arc (180 to 360 degrees in steps of 5) over the
     * forehead from contour point 32 back to contour point 0, so it closes the contour. Its
     * height follows the chin's (point 16) distance from the line between the two ends, as the
     * brow arcs of FaceContourBuilder do.
     */
    public static float[] extendContour(float[] landmarks) {
        PointF left = new PointF(landmarks[0], landmarks[1]);
        PointF right = new PointF(landmarks[32 * 2], landmarks[32 * 2 + 1]);
        PointF chin = new PointF(landmarks[16 * 2], landmarks[16 * 2 + 1]);
        // Semi-axis across the face, widened by 1% below.
        float half = 0.5f * GeometryUtils2.distance(left, right);
        // E.g. ends 200 apart (half 100) with the chin 180 from their line: ratio 0.81, so the arc
        // rises 100 * 0.9 * 0.81 = 72.9.
        float heightRatio = GeometryUtils2.distanceToLine(chin, left, right) * 0.9f / (2 * half);
        // Radians to whole degrees; the fraction is dropped.
        int angle = (int) (GeometryUtils2.directionAngle(left, right) * 180 / (float) Math.PI);
        List<PointF> arc = EllipsePointUtils.ellipsePolygon(GeometryUtils2.lerpPoint(left, right, 0.5f),
                new org.opencv.core.Size(half * 1.01f, half * 0.9f * heightRatio), angle, 180, 360, 5);
        float[] out = new float[arc.size() * 2];
        for (int i = 0; i < arc.size(); i++) {
            PointF p = arc.get(arc.size() - 1 - i);
            out[2 * i] = p.x;
            out[2 * i + 1] = p.y;
        }
        return out;
    }
}
