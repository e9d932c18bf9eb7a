/*
 * Mutable 2D point or vector with float coordinates plus geometry helpers. Instance methods
 * measure distances and angles against another vector or build new vectors (scaled, normalized,
 * shifted, summed), leaving this one unchanged. Static helpers work on Android PointF and RectF: a
 * point-in-quad test by edge cross products, angles, midpoints, distances, linear interpolation,
 * point-to-rectangle distance and the crossing of two lines drawn through a quad.
 * computeHomography normalizes four on-screen quad corners and returns a 4x4 matrix relating that
 * quad to the square from -1 to 1.
 */
package app.util6;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class Vector2D {
    /**
     * Public and mutable; the instance helpers never write them and return new vectors instead.
     */
    public float coordX;
    public float coordY;

    public Vector2D() {
        this(0.0f, 0.0f);
    }

    public Vector2D(float x, float y) {
        this.coordX = x;
        this.coordY = y;
    }

    public float distanceTo(float x, float y) {
        float cx = this.coordX;
        float cy = this.coordY;
        return (float) Math.sqrt(((cx - x) * (cx - x)) + ((cy - y) * (cy - y)));
    }

    public float distanceToVector(Vector2D v) {
        float ax = this.coordX;
        float bx = v.coordX;
        float ay = this.coordY;
        float by = v.coordY;
        return (float) Math.sqrt(((ax - bx) * (ax - bx)) + ((ay - by) * (ay - by)));
    }

    /**
     * Skips the square root, so comparing it against a squared threshold ranks distances without
     * the cost of sqrt.
     */
    public float squaredDistanceTo(float x, float y) {
        float cx = this.coordX;
        float cy = this.coordY;
        return ((cx - x) * (cx - x)) + ((cy - y) * (cy - y));
    }

    public float squaredDistanceToVector(Vector2D v) {
        float ax = this.coordX;
        float bx = v.coordX;
        float ay = this.coordY;
        float by = v.coordY;
        return ((ax - bx) * (ax - bx)) + ((ay - by) * (ay - by));
    }

    /**
     * Angle from this vector to v in [0, 2*pi): acos gives the unsigned angle in [0, pi], and when
     * the cross product this x v is positive it becomes 2*pi minus that angle. A zero-length
     * vector, or a cosine pushed past 1 by rounding, makes acos return NaN, which comes back as 0.
     * Example: (1,0) to (0,1) gives acos(0) = pi/2, cross 1 > 0, result 3*pi/2.
     */
    public double angleBetween(Vector2D v) {
        double a = Math.acos(((this.coordX * v.coordX) + (this.coordY * v.coordY)) / length() / v.length());
        if (((this.coordX * v.coordY) - (v.coordX * this.coordY) > 0.0f ? 1 : ((this.coordX * v.coordY) - (v.coordX * this.coordY) == 0.0f ? 0 : -1)) > 0) {
            a = 6.283185307179586d - a;
        }
        return Double.valueOf(a).isNaN() ? 0.0d : a;
    }

    public float length() {
        return distanceToVector(new Vector2D(0.0f, 0.0f));
    }

    public Vector2D scaled(float s) {
        return new Vector2D(this.coordX * s, this.coordY * s);
    }

    /**
     * Divides by the length computed in double; a zero vector gives 0/0, so both coordinates come
     * out NaN.
     */
    public Vector2D normalized() {
        double l = Math.sqrt(Math.pow((double) this.coordX, 2.0d) + Math.pow((double) this.coordY, 2.0d));
        return new Vector2D((float) (((double) this.coordX) / l), (float) (((double) this.coordY) / l));
    }

    public Vector2D translated(float tx, float ty) {
        return new Vector2D(this.coordX + tx, this.coordY + ty);
    }

    public Vector2D plus(Vector2D v) {
        return new Vector2D(this.coordX + v.coordX, this.coordY + v.coordY);
    }

    public Vector2D minus(Vector2D v) {
        return new Vector2D(this.coordX - v.coordX, this.coordY - v.coordY);
    }

    /**
     * Each term is the cross product of a quad edge (p1 to p2, p2 to p3, p3 to p4, p4 to p1) with
     * the vector from that edge's start to the point. The point is inside when all four share a
     * strict sign, so either winding works, the test holds for convex quads, and points on an edge
     * count as outside. Example: the unit square (0,0),(1,0),(1,1),(0,1) with point (0.5,0.5)
     * gives four values of 0.5.
     */
    public static boolean isPointInQuad(PointF point, PointF p1, PointF p2, PointF p3, PointF p4) {
        float left = ((p2.x - p1.x) * (point.y - p1.y)) - ((p2.y - p1.y) * (point.x - p1.x));
        float right = ((p3.x - p2.x) * (point.y - p2.y)) - ((p3.y - p2.y) * (point.x - p2.x));
        float bottom = ((p4.x - p3.x) * (point.y - p3.y)) - ((p4.y - p3.y) * (point.x - p3.x));
        float top = ((p1.x - p4.x) * (point.y - p4.y)) - ((p1.y - p4.y) * (point.x - p4.x));
        return (left > 0.0f && right > 0.0f && bottom > 0.0f && top > 0.0f)
                || (left < 0.0f && right < 0.0f && bottom < 0.0f && top < 0.0f);
    }

    /**
     * Direction of the vector from p2 to p1 in degrees, with atan2's negative results shifted by
     * 360 into the range 0 to 360; p1 = (0,-1), p2 = (0,0) gives -90 + 360 = 270.
     */
    public static float angleDegrees(PointF p1, PointF p2) {
        float angle = (float) Math.toDegrees(Math.atan2((double) (p1.y - p2.y), (double) (p1.x - p2.x)));
        return angle < 0.0f ? angle + 360.0f : angle;
    }

    public static PointF midpoint(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
    }

    public static float distanceBetween(PointF p1, PointF p2) {
        return (float) Math.sqrt(((p1.x - p2.x) * (p1.x - p2.x)) + ((p1.y - p2.y) * (p1.y - p2.y)));
    }

    public static float distanceBetweenVectors(Vector2D p1, Vector2D p2) {
        return (float) Math.sqrt(((p1.coordX - p2.coordX) * (p1.coordX - p2.coordX)) + ((p1.coordY - p2.coordY) * (p1.coordY - p2.coordY)));
    }

    /**
     * Same direction as angleDegrees, from the second point toward the first, but left in atan2's
     * signed range, so points below give negative degrees.
     */
    public static float angleOfDelta(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2((double) (y1 - y2), (double) (x1 - x2)));
    }

    /**
     * Points inside or on the border give 0; otherwise each coordinate is clamped to the rectangle
     * and the distance to that nearest point is returned. Example: rect (0,0,10,10) and point
     * (13,14) clamp to (10,10), giving sqrt(9 + 16) = 5. Assumes top is not greater than bottom.
     */
    public static float distanceToRect(PointF p, RectF rect) {
        float x = p.x;
        float y = p.y;
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            return 0.0f;
        }
        if (x < rect.left) {
            x = rect.left;
        } else {
            x = Math.min(x, rect.right);
        }
        if (y < rect.top) {
            y = rect.top;
        } else {
            y = Math.min(y, rect.bottom);
        }
        float dx = p.x - x;
        float dy = p.y - y;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * t = 0 gives a and t = 1 gives b; t outside [0, 1] extrapolates along the same line.
     */
    public static Vector2D lerp(Vector2D a, Vector2D b, float t) {
        return new Vector2D(a.coordX + ((b.coordX - a.coordX) * t), a.coordY + ((b.coordY - a.coordY) * t));
    }

    public static PointF lerpPoint(PointF a, PointF b, float t) {
        PointF result = new PointF();
        result.x = a.x + ((b.x - a.x) * t);
        result.y = a.y + ((b.y - a.y) * t);
        return result;
    }

    public static Vector2D scale(Vector2D a, float s) {
        return new Vector2D(a.coordX * s, a.coordY * s);
    }

    // Normalizes the quad corners in srcCoords and builds a column-major 4x4 perspective matrix
    // between that quad and the square (-1, -1, 1, 1).
    public static float[] computeHomography(float[] srcCoords, int containerWidth, int containerHeight, int contentWidth, int contentHeight) {
        // The content is taken as centred in the container, so its origin sits half the size
        // difference in from each side; a 1080x1920 container with 1080x1440 content gives offsets
        // 0 and 240.
        float offsetX = (containerWidth - contentWidth) / 2.0f;
        float offsetY = (containerHeight - contentHeight) / 2.0f;
        // Overwrites srcCoords in place, so callers see the normalized values afterwards: x
        // becomes a 0..1 fraction of content width, and y is flipped to count upward before
        // scaling, so with the sizes above y = 240 maps to 1 and y = 1680 maps to 0. The array
        // needs at least eight floats, four x,y corners, because indices 0 to 7 are read below.
        for (int i = 0; i < srcCoords.length / 2; i++) {
            int j = i * 2;
            srcCoords[j] = (srcCoords[j] - offsetX) / contentWidth;
            srcCoords[j + 1] = (containerHeight - srcCoords[j + 1] - offsetY) / contentHeight;
        }
        // Integer rect with left and top -1 and width and height 2; these four values feed the
        // closed-form terms below.
        Rect dstRect = new Rect(-1, -1, 1, 1);
        // Maps each 0..1 coordinate to -1..1 with v * 2 - 1.
        float x0 = (float) ((((double) srcCoords[0]) * 2.0d) - 1.0d);
        float y0 = (float) ((((double) srcCoords[1]) * 2.0d) - 1.0d);
        float x1 = (float) ((((double) srcCoords[2]) * 2.0d) - 1.0d);
        float y1 = (float) ((((double) srcCoords[3]) * 2.0d) - 1.0d);
        float x2 = (float) ((((double) srcCoords[4]) * 2.0d) - 1.0d);
        float y2 = (float) ((((double) srcCoords[5]) * 2.0d) - 1.0d);
        float x3 = (float) ((((double) srcCoords[6]) * 2.0d) - 1.0d);
        float y3 = (float) ((((double) srcCoords[7]) * 2.0d) - 1.0d);
        float dl = dstRect.left;
        float dt = dstRect.top;
        float dw = dstRect.width();
        float dh = dstRect.height();
        float dy10 = y1 - y0;
        float dy21 = y2 - y1;
        float dy32 = y3 - y2;
        float dy20 = y2 - y0;
        float dy31 = y3 - y1;
        float crossX1X2 = x1 * x2 * (y0 - y3);
        float crossX0X3 = x0 * x3 * dy21;
        float scaleXTerm = crossX1X2 + x1 * x3 * dy20 - crossX0X3 + x0 * x2 * dy31;
        float m0 = -dh * scaleXTerm;
        float scaleYTerm = crossX1X2 + x2 * x3 * dy10 + crossX0X3 + x0 * x1 * dy32;
        float m4 = dw * scaleYTerm;
        float dhLeft = dh * dl;
        float x2Dy31 = x2 * dy31;
        float x1Dy32 = x1 * dy32;
        float dwTop = dw * dt;
        float m12 = scaleXTerm * dhLeft - dh * dw * x0 * (x3 * dy21 - x2Dy31 + x1Dy32) - scaleYTerm * dwTop;
        float x1y0Dy32 = x1 * y0 * dy32;
        float x0y1 = x0 * y1;
        float x2y0 = x2 * y0;
        float x2y1 = x2 * y1;
        float m1 = (-x3 * dy10 * y2 + x1y0Dy32 - x0y1 * dy32 - x2y0 * y3 + x2y1 * y3) * dh;
        float x3y1 = x3 * y1;
        float x1Dy20 = x1 * dy20;
        float m5 = (x3y1 * dy20 - x2y0 * dy31 - x1Dy20 * y3 + x0 * y2 * dy31) * dw;
        float x3Dy10 = x3 * dy10;
        float m13 = -(((dt * y1 * dy20 + dh * y0 * dy21) * x3 - (dh + dt) * x2 * y0 * dy31 + dh * x1 * y0 * dy32
                + x1 * dt * (y0 - y2) * y3 + dt * x0 * y2 * (-y1 + y3)) * dw
                - dhLeft * (x3Dy10 * y2 - x1y0Dy32 + (y0 - y1) * x2 * y3 + x0y1 * (-y2 + y3)));
        float x2Dy10 = x2 * dy10;
        float m3 = (x2Dy10 - x3Dy10 + (-x0 + x1) * dy32) * dh;
        float x3Dy20 = dy20 * x3;
        float m7 = (-x1 * dy20 + x3Dy20 + (x0 - x2) * dy31) * dw;
        float denominator = dwTop * (x1Dy20 - x3Dy20 - dy31 * x0 + x2Dy31) + dh
                * (dl * (-x2Dy10 + x3Dy10 + x0 * dy32 - x1Dy32) + dw * (-x2y1 + x3y1 + x1 * y2 - x3 * y2 - x1 * y3 + x2 * y3));
        // A tiny denominator has its magnitude clamped to 1e-4 with its sign kept, so the
        // divisions stay finite; an exact 0 fails denominator > 0 and becomes -1e-4.
        if (((double) Math.abs(denominator)) < 0.0001d) {
            denominator = (float) ((denominator > 0.0f ? 1.0d : -1.0d) * 0.0001d);
        }
        // Indices 3 and 7 hold the perspective terms of the bottom row, 12 and 13 the translation,
        // and indices 10 and 15 are 1 so z and w pass through unchanged.
        return new float[]{(m0 / denominator), (m1 / denominator), 0.0f, (m3 / denominator), (m4 / denominator), (m5 / denominator), 0.0f, (m7 / denominator), 0.0f, 0.0f, 1.0f, 0.0f, (m12 / denominator), (m13 / denominator), 0.0f, 1.0f};
    }

    /**
     * Treats t as fractional coordinates inside the quad qt, qr, bt, bb: one line joins the points
     * at fraction t.x along qt to qr and bt to bb, the other joins the points at fraction t.y
     * along qt to bt and qr to bb, and their crossing is returned. Each line is written as a*x +
     * b*y + c = 0 and solved by Cramer's rule; parallel lines give a zero denominator and the
     * result stays (0,0). Example: unit square with t = (0.25, 0.5) gives the lines x = 0.25 and y
     * = 0.5, crossing at (0.25, 0.5).
     */
    public static PointF intersectLines(PointF t, PointF qt, PointF qr, PointF bt, PointF bb) {
        PointF Ql = lerpPoint(qt, qr, t.x);
        PointF Bl = lerpPoint(bt, bb, t.x);
        PointF Qt = lerpPoint(qt, bt, t.y);
        PointF Qb = lerpPoint(qr, bb, t.y);
        float a0 = Ql.y - Bl.y;
        float b0 = Bl.x - Ql.x;
        float c0 = (Ql.x * Bl.y) - (Bl.x * Ql.y);
        float a1 = Qt.y - Qb.y;
        float b1 = Qb.x - Qt.x;
        float c1 = (Qt.x * Qb.y) - (Qb.x * Qt.y);
        PointF intersection = new PointF();
        float denominator = (a0 * b1) - (a1 * b0);
        if (denominator != 0.0f) {
            intersection.x = ((b0 * c1) - (b1 * c0)) / denominator;
            intersection.y = ((c0 * a1) - (c1 * a0)) / denominator;
        }
        return intersection;
    }
}
