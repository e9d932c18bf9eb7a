/*
 * Turns normalized face landmark arrays, stored as interleaved x,y pairs, into curves and
 * half-ellipse arcs. buildCurvePoints estimates the head pose and projects five 3D model points
 * into the image. It then joins them to the face contour with two quadratic curves sampled by arc
 * length, giving 13 points. subdivideCurve expands such 13-point lists into 37 points, and
 * buildCurveArray flattens them. The arc and ellipse helpers fit a half-ellipse between two side
 * anchors and an apex landmark, using an Android Matrix or OpenCV's ellipse2Poly.
 */
package app.beauty4;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.pose.FacePose;
import app.pose.PoseProjector;
import app.util6.GeometryUtils2;
import app.util6.GeometryUtils;

public abstract class FaceCurves {
    private static Point toOpenCvPoint(PointF point) {
        return new Point(point.x, point.y);
    }

    /**
     * Uses app.curve5.BezierCurve, which is a different class from the quadratic one in this
     * package and is built from the whole control-point array.
     */
    public static PointF interpolateBezier(PointF[] controlPoints, float t) {
        return new app.curve5.BezierCurve(controlPoints).pointAt(t);
    }

    /**
     * A width and height of 1 keep the coordinates normalized. A 5-degree step yields 37 points,
     * or 74 floats.
     */
    public static float[] buildEyeArc(float[] landmarks) {
        return buildArcFromLandmarks(landmarks, 1, 1, 5);
    }

    /**
     * Indices 2k and 2k+1 hold point k, so this reads points 0, 16, 32, 33 and 42. The left anchor
     * takes the smaller x and y of points 0 and 33, moved 5 units left and up. The right anchor
     * takes the larger x and smaller y of points 32 and 42, moved 5 units right and up. Point 16
     * is the apex.
     */
    public static float[] buildArcFromLandmarks(float[] landmarks, int width, int height, int angleStep) {
        Point point0 = new Point(landmarks[0] * width, landmarks[1] * height);
        Point point64 = new Point(landmarks[64] * width, landmarks[65] * height);
        Point apex = new Point(landmarks[32] * width, landmarks[33] * height);
        Point point66 = new Point(landmarks[66] * width, landmarks[67] * height);
        Point point84 = new Point(landmarks[84] * width, landmarks[85] * height);
        return buildArcPoints(new Point(Math.min(point0.x, point66.x) - 5.0d, Math.min(point0.y, point66.y) - 5.0d), new Point(Math.max(point64.x, point84.x) + 5.0d, Math.min(point64.y, point84.y) - 5.0d), apex, angleStep);
    }

    /**
     * Needs at least 13 points and reads only the first 13. Each span between neighbouring points
     * gets samples at t = 1/3 and 2/3 of a four-point curve made from the span's neighbours,
     * followed by the span's end point. The first and last points are doubled where a neighbour is
     * missing. The result has 1 + 12 × 3 = 37 points.
     */
    public static List subdivideCurve(List points) {
        List result = new ArrayList(37);
        List source = new ArrayList(points);
        PointF[] segment = {(PointF) source.get(0), (PointF) source.get(0), (PointF) source.get(1), (PointF) source.get(2)};
        PointF start = (PointF) source.get(0);
        PointF oneThird = interpolateBezier(segment, 0.33333334f);
        PointF twoThirds = interpolateBezier(segment, 0.6666667f);
        PointF end = (PointF) source.get(1);
        result.add(start);
        result.add(oneThird);
        result.add(twoThirds);
        result.add(end);
        int i = 1;
        // Handles spans 1 to 10, from point i to point i+1; spans 0 and 11 are built before and
        // after the loop.
        while (i < 11) {
            PointF[] middleSegment = {(PointF) source.get(i - 1), (PointF) source.get(i), (PointF) source.get(i + 1), (PointF) source.get(i + 2)};
            oneThird = interpolateBezier(middleSegment, 0.33333334f);
            twoThirds = interpolateBezier(middleSegment, 0.6666667f);
            end = (PointF) source.get(i + 1);
            result.add(oneThird);
            result.add(twoThirds);
            result.add(end);
            i++;
        }
        PointF[] lastSegment = {(PointF) source.get(10), (PointF) source.get(11), (PointF) source.get(12), (PointF) source.get(12)};
        PointF lastOneThird = interpolateBezier(lastSegment, 0.33333334f);
        PointF lastTwoThirds = interpolateBezier(lastSegment, 0.6666667f);
        PointF lastPoint = (PointF) source.get(12);
        result.add(lastOneThird);
        result.add(lastTwoThirds);
        result.add(lastPoint);
        return result;
    }

    /**
     * The half-axes are half the start-to-end distance and three quarters of the center-to-apex
     * distance. The ellipse is rotated by the start-to-end angle converted to degrees.
     */
    private static MatOfPoint buildEllipsePolygon(PointF start, PointF end, PointF apex) {
        MatOfPoint matOfPoint = new MatOfPoint();
        PointF center = GeometryUtils.lerpPoint(start, end, 0.5f);
        int angle = (int) ((GeometryUtils.angleBetween(start, end) * 180.0d) / 3.141592653589793d);
        float halfWidth = GeometryUtils.distance(start, end) / 2.0f;
        float halfHeight = (3.0f * GeometryUtils.distance(center, apex)) / 4.0f;
        // The arc from 180 to 360 degrees in 15-degree steps gives 13 vertices, which MatOfPoint
        // stores as integer pixel coordinates.
        Imgproc.ellipse2Poly(toOpenCvPoint(center), new Size(halfWidth, halfHeight), angle, 180, 360, 15, matOfPoint);
        return matOfPoint;
    }

    public static float[] getEllipseLandmarks(float[] landmarks, int width, int height) {
        // Start, end and apex are landmark points 0, 12 and 6, scaled to pixels. The 13 vertices
        // are divided back by width and height into a 26-float normalized array.
        Point[] polygon = buildEllipsePolygon(new PointF(landmarks[0] * width, landmarks[1] * height), new PointF(landmarks[24] * width, landmarks[25] * height), new PointF(landmarks[12] * width, landmarks[13] * height)).toArray();
        float[] result = new float[26];
        for (int i = 0; i < 13; i++) {
            int index = i * 2;
            result[index] = (float) polygon[i].x / width;
            result[index + 1] = (float) polygon[i].y / height;
        }
        return result;
    }

    private static int angleBetween(Point from, Point to) {
        Point delta = GeometryUtils2.subtractPoints(to, from);
        // Returns rounded degrees between -180 and 180, and 0 for coincident points.
        return (delta.y == 0.0d && delta.x == 0.0d) ? 0 : (int) Math.round((Math.atan2(delta.y, delta.x) * 180.0d) / 3.141592653589793d);
    }

    private static float[] buildArcPoints(Point left, Point right, Point apex, float angleStep) {
        Point midpoint = GeometryUtils2.midpoint(left, right);
        int angle = angleBetween(left, right);
        double radiusX = GeometryUtils2.magnitude(GeometryUtils2.subtractPoints(right, left)) / 2.0d;
        // Multiplying by 3.5 and dividing by 7 halves the midpoint-to-apex distance.
        double radiusY = (GeometryUtils2.magnitude(GeometryUtils2.subtractPoints(midpoint, apex)) * 3.5d) / 7.0d;
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) midpoint.x, (float) midpoint.y);
        // The points are built around the origin. Translating first and then rotating about the
        // midpoint equals rotating about the origin and then translating, so the arc is centred on
        // the midpoint and aligned with the left-right line.
        matrix.postRotate(angle, (float) midpoint.x, (float) midpoint.y);
        // Holds one point per step from 0 to 180 degrees inclusive. A step of 5 gives 37 points; a
        // step of 7 gives 26, because 180/7 truncates to 25, plus one.
        float[] arc = new float[(((int) (180.0f / angleStep)) + 1) * 2];
        int degrees = 0;
        for (int i = 0; i < arc.length; i += 2) {
            // Angles run from 180 to 360 degrees, where sine is never positive. Before rotation,
            // the arc therefore lies on the negative-y side of the center, which is upward in
            // image coordinates. The accumulated angle is truncated to int at each step.
            double radians = ((degrees + 180) * 3.141592653589793d) / 180.0d;
            arc[i] = (float) (Math.cos(radians) * radiusX);
            arc[i + 1] = (float) (Math.sin(radians) * radiusY);
            degrees = (int) (degrees + angleStep);
        }
        matrix.mapPoints(arc);
        return arc;
    }

    public static List buildCurvePoints(float[] landmarks, int width, int height) {
        // Loads the OpenCV native library on every call, before any OpenCV work is done.
        OpenCVLoader.initDebug();
        List points = new ArrayList();
        // Five model points ordered from negative to positive x; their projections form the middle
        // of the curve.
        Point3[] modelPoints = {new Point3(-3.8d, -10.7d, -8.1d), new Point3(-2.0d, -11.3d, -8.1d), new Point3(0.0d, -11.5d, -8.1d), new Point3(2.0d, -11.3d, -8.1d), new Point3(3.8d, -10.7d, -8.1d)};
        FacePose facePose = PoseProjector.estimatePose(landmarks, width, height);
        float[] projected = PoseProjector.projectPoints(facePose, modelPoints);
        // Multiplies the pose matrix by (0, 0, -1, 0). The x component of the result later decides
        // which side's samples get a nonzero weight.
        float[] direction = GeometryUtils.multiply4(facePose.poseMatrix, new float[]{0.0f, 0.0f, -1.0f, 0.0f});
        PointF secondLandmark = new PointF(landmarks[2] * width, landmarks[3] * height);
        PointF firstLandmark = new PointF(landmarks[0] * width, landmarks[1] * height);
        PointF secondProjected = new PointF(projected[2], projected[3]);
        PointF firstProjected = new PointF(projected[0], projected[1]);
        // Builds the control point from contour landmarks 1 and 0 and the first two projected
        // points. The curve runs from landmark 0 to projected point 0.
        PointF leftControl = GeometryUtils.projectOnLine(secondLandmark, firstLandmark, secondProjected, firstProjected);
        BezierCurve leftCurve = new BezierCurve(firstLandmark, firstProjected, leftControl);
        for (int i = 1; i < 5; i++) {
            float fraction = i / 5.0f;
            // Passes fractions 0.2 to 0.8, their 0.4 powers (0.2 becomes about 0.525) and the
            // positive part of direction x to GeometryUtils.lerp. A zero or negative x component
            // therefore gives a weight of 0.
            points.add(leftCurve.pointAtLength(GeometryUtils.lerp(fraction, (float) Math.pow(fraction, 0.4d), (float) Math.max(0.0d, direction[0]))));
        }
        // Appends the projected points in model order, reading x,y pairs.
        for (int i2 = 0; i2 < projected.length; i2 += 2) {
            points.add(new PointF(projected[i2], projected[i2 + 1]));
        }
        PointF innerLandmark = new PointF(landmarks[62] * width, landmarks[63] * height);
        PointF lastLandmark = new PointF(landmarks[64] * width, landmarks[65] * height);
        PointF fourthProjected = new PointF(projected[6], projected[7]);
        PointF lastProjected = new PointF(projected[8], projected[9]);
        // Mirrors the left side with landmarks 31 and 32 and projected points 3 and 4; this curve
        // runs from landmark 32 to projected point 4.
        PointF rightControl = GeometryUtils.projectOnLine(innerLandmark, lastLandmark, fourthProjected, lastProjected);
        BezierCurve rightCurve = new BezierCurve(lastLandmark, lastProjected, rightControl);
        // Fractions go from 0.8 down to 0.2, so the list continues from near the last projected
        // point back toward landmark 32. The weight is the negated negative part of direction x,
        // so the two sides never both get a nonzero weight, and the list ends with 4 + 5 + 4 = 13
        // points.
        for (int i3 = 4; i3 > 0; i3--) {
            float fraction = i3 / 5.0f;
            points.add(rightCurve.pointAtLength(GeometryUtils.lerp(fraction, (float) Math.pow(fraction, 0.4d), -((float) Math.min(0.0d, direction[0])))));
        }
        return points;
    }

    public static float[] buildCurveArray(float[] landmarks, int width, int height) {
        List points = buildCurvePoints(landmarks, width, height);
        // Stores x then y for each point.
        float[] result = new float[(points.size() * 2)];
        for (int i = 0; i < points.size(); i++) {
            int index = i * 2;
            result[index] = ((PointF) points.get(i)).x;
            result[index + 1] = ((PointF) points.get(i)).y;
        }
        return result;
    }

    public static List buildSmoothCurve(float[] landmarks, int width, int height) {
        return subdivideCurve(buildCurvePoints(landmarks, width, height));
    }
}
