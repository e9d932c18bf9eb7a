/*
 * Static 2D geometry helpers over android PointF, OpenCV Point and Rect, and float pairs. They
 * cover distances, dot products, rotations, signed angles, bisectors, projections, offsets,
 * clamping and aspect-fit rectangles. Each result point is a new object. Angles are in radians
 * except in cosDeg, sinDeg, tanDeg and rotateAround, which take degrees.
 */
package com.welnolix.perfectme.util;

import android.graphics.PointF;
import android.graphics.RectF;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class VectorMath {

    /**
     * Integer degrees are converted to radians first; cosDeg(60) is about 0.5.
     */
    static public double cosDeg(int angle) {
        return Math.cos(Math.PI * (double) angle / 180);
    }

    static public double sinDeg(int angle) {
        return Math.sin(Math.PI * (double) angle / 180);
    }

    static public double tanDeg(int angle) {
        return Math.tan(Math.PI * (double) angle / 180);
    }


    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * 获取 pos 和 end 中间的向量
     */
    public static PointF halfAngleRotate(PointF pos, PointF end) {
        // angleDelta gives 0..2π; values over π become negative, so halving picks the shorter arc.
        // Example: pos (1, 0) and end (0, −1) give 3π/2, which becomes −π/2, halved to −π/4, so
        // the result is about (0.707, −0.707).
        float angle = VectorMath.angleDelta(pos, end);
        if (angle > Math.PI)
            angle -= 2 * Math.PI;
        angle /= 2;

        return normalize(rotate(pos, angle));
    }


    // Hermite插值，当x < a时，结果是0。当x > b 时，结果是1。
    public static float smoothStep(float a, float b, float x) {
        // Example a 0, b 1, x 0.5: t is 0.5 and the result is 0.25 × 2 = 0.5. If a equals b, the
        // ratio is infinite and clamps to 0 or 1, but x equal to a gives NaN.
        float t = clamp((x - a) / (b - a), 0.0f, 1.0f);
        return t * t * (3.0f - (2.0f * t));
    }

    /**
     * Example v (2, 3), u (1, 0): the factor is 2 and the result is (2, 0). A zero u divides by
     * zero.
     */
    public static PointF projectOnto(PointF v, PointF u) {
        //v 在 u 上面的投影  proj_u (v) = (v.u / u.u) * u
        return scale(u, dot(v, u) / dot(u, u));
    }

    public static float angleOf(PointF pos, PointF end) {
        // Direction of the segment from pos to end, within −π..π.
        return (float) Math.atan2(end.y - pos.y, end.x - pos.x);
    }

    public static float angleBetween(PointF vector1, PointF vector2) {
        // Unsigned angle within 0..π; a zero-length input normalises to NaN.
        return (float) Math.acos(dot(normalize(vector1), normalize(vector2)));
    }

    public static float angleDelta(PointF p1, PointF p2) {
        float v1 = (float) (Math.atan2(p1.y, p1.x));
        float v2 = (float) (Math.atan2(p2.y, p2.x));
        // Counterclockwise turn from p1 to p2, wrapped into 0..2π: p1 (0, 1) and p2 (1, 0) give
        // −π/2 + 2π = 3π/2.
        float angle = v2 - v1;
        if (angle < 0) {
            angle += 2.0 * Math.PI;
        }
        return angle;
    }

    public static PointF subtract(PointF v1, PointF v2) {
        PointF point = new PointF();
        point.x = v1.x - v2.x;
        point.y = v1.y - v2.y;
        return point;
    }

    public static float distance(float[] p1, float v[]) {
        return (float) Math.sqrt((p1[0] - v[0]) * (p1[0] - v[0]) + (p1[1] - v[1]) * (p1[1] - v[1]));
    }

    public static float[] unitDirection(PointF pos, PointF end) {
        float d = distance(pos, end);
        // Coincident points make d zero, so both components become NaN.
        return new float[]{(end.x - pos.x) / d, (end.y - pos.y) / d};
    }

    public static int orientation(PointF p1, PointF p2, PointF p) {
        // Sign of the cross product of (p − p2) and (p1 − p2): 1, −1, or 0 when collinear. p1 (0,
        // 1), p2 (0, 0) and p (1, 0) give 1.
        float orientation = ((p.x - p2.x) * (p1.y - p2.y)) - ((p.y - p2.y) * (p1.x
                - p2.x));
        if (orientation > 0.0f) {
            return 1;
        }
        return orientation < 0.0f ? -1 : 0;
    }


    /**
     * 两个点之间的中间向量
     */
    public static PointF bisectSafe(PointF pos, PointF end) {
        // Zero vectors return (0, 0) instead of NaN. The raw 0..2π delta is halved, so the result
        // always turns counterclockwise from pos and may take the longer arc: pos (1, 0) and end
        // (0, −1) give about (−0.707, 0.707).
        if ((pos.x == 0 && pos.y == 0) || (end.x == 0 && end.y == 0)) {
            return new PointF(0, 0);
        }
        return normalize(rotate(pos, VectorMath.angleDelta(pos, end) / 2.0F));
    }

    public static float clampedRatio(float begin, float end, float value) {
        return clamp((value - begin) / (end - begin), 0.0F, 1.0F);
    }

    public static float clamp(float value, float low, float high) {
        return Math.min(Math.max(value, low), high);
    }

    public static PointF add(PointF v1, PointF v2) {
        PointF pointF = new PointF();
        pointF.x = v1.x + v2.x;
        pointF.y = v1.y + v2.y;
        return pointF;
    }

    public static RectF fitRect(float originWidth, float originHeight, float targetRatio) {
        // An epsilon of 0 keeps the whole frame only on an exact ratio match.
        return fitAspect(originWidth, originHeight, targetRatio, 0.0F);
    }

    public static PointF rotate(PointF pos, float angle) {
        float x2 = pos.x * (float) Math.cos(angle) - pos.y * (float) Math.sin(angle);
        float y2 = pos.x * (float) Math.sin(angle) + pos.y * (float) Math.cos(angle);
        return new PointF(x2, y2);
    }

    static public PointF lerp(PointF p1, PointF p2, float amount) {
        PointF pointF = new PointF();
        pointF.x = p1.x + (p2.x - p1.x) * amount;
        pointF.y = p1.y + (p2.y - p1.y) * amount;
        return pointF;
    }

    static public PointF normalize(PointF p) {
        double length = Math.sqrt(Math.pow(p.x, 2) + Math.pow(p.y, 2));
        return new PointF((float) (p.x / length), (float) (p.y / length));
    }

    public static boolean notEqual(float v1, float v2) {
        return Math.abs(v1 - v2) > 0.00001f;
    }

    /**
     * angle 是相对于 x 轴方向上的角度
     */
    static public PointF offsetPolar(PointF center, float angle, float distance) {
        PointF pointF = new PointF();

        pointF.x = (float) (center.x + distance * Math.cos(angle));
        pointF.y = (float) (center.y + distance * Math.sin(angle));

        return pointF;
    }

    static public PointF scale(PointF p1, float p) {
        PointF pointF = new PointF();
        pointF.x = p1.x * p;
        pointF.y = p1.y * p;
        return pointF;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }

    public static PointF offsetRight(PointF pos, PointF s, PointF e, float d) {
        PointF r = new PointF();
        float angle = (float) Math.atan2(e.y - s.y, e.x - s.x);

        // Offsets pos perpendicular to the s → e direction θ by (sin θ, −cos θ) × d. With s (0, 0)
        // and e (1, 0), pos moves by (0, −d), and offsetLeft moves it by (0, +d).
        r.x = (pos.x + d * (float) Math.sin(angle));
        r.y = (pos.y - d * (float) Math.cos(angle));

        return r;
    }

    public static PointF offsetLeft(PointF pos, PointF s, PointF e, float d) {
        PointF r = new PointF();
        float angle = (float) Math.atan2(e.y - s.y, e.x - s.x);

        r.x = (pos.x - d * (float) Math.sin(angle));
        r.y = (pos.y + d * (float) Math.cos(angle));

        return r;
    }

    public static PointF offsetAlong(PointF pos, float[] dir, float d) {
        // d is a distance only when dir has unit length, as unitDirection returns.
        return new PointF(pos.x + d * dir[0], pos.y + d * dir[1]);
    }

    public static double length(Point point) {
        return Math.sqrt(point.x * point.x + point.y * point.y);
    }

    public static Point midpoint(Point p1, Point p2) {
        return new Point(
                (p1.x + p2.x) * 0.5,
                (p1.y + p2.y) * 0.5
        );
    }

    /**
     * 给定一个点， 绕 pivot 旋转角度（角度制）
     */
    public static PointF rotateAround(PointF p, PointF pivot, float aroundAngle) {
        PointF result = new PointF();
        float x = p.x;
        float y = p.y;
        float a = pivot.x;
        float b = pivot.y;

        // Example: p (1, 0) rotated around (0, 0) by 90 gives about (0, 1).
        double radians = Math.toRadians(aroundAngle);
        double cosR = Math.cos(radians);
        double sinR = Math.sin(radians);

        result.x = (float) (cosR * (x - a) - sinR * (y - b) + a);
        result.y = (float) (sinR * (x - a) + cosR * (y - b) + b);
        return result;
    }

    public static Point subtractPoints(Point p1, Point p2) {
        return new Point(
                p1.x - p2.x,
                p1.y - p2.y
        );
    }

    public static RectF fitAspect(float originWidth, float originHeight, float targetRatio, float epsilon) {
        float ratio = 1.0F * originWidth / originHeight;
        RectF rect;
        // Keeps the full frame when the ratios match within epsilon; otherwise it crops a centred
        // band at targetRatio. Example: 1000 × 500 at ratio 1 is wider (ratio 2), so width becomes
        // 500, x is 250, and the rect is (250, 0, 750, 500).
        if (Math.abs(ratio - targetRatio) <= epsilon) {
            rect = new RectF(0.0F, 0.0F, originWidth, originHeight);
        } else if (ratio < targetRatio) {
            float scaleHeight = originWidth / targetRatio;
            float y = (originHeight - scaleHeight) / 2.0F;
            rect = new RectF(0.0F, y, originWidth, scaleHeight + y);
        } else if (ratio > targetRatio) {
            float scaleWidth = targetRatio * originHeight;
            float x = (originWidth - scaleWidth) / 2.0F;
            rect = new RectF(x, 0.0F, scaleWidth + x, originHeight);
        } else {
            // Reached only when every comparison is false, such as with a NaN ratio from 0 / 0.
            rect = new RectF(0.0F, 0.0F, originWidth, originHeight);
        }

        return rect;
    }

    public static PointF rotateAroundInverse(PointF p, PointF pivot, float aroundAngle) {
        PointF result = new PointF();
        // Uses the same formula as rotateAround, but takes aroundAngle directly as radians.
        double radians = aroundAngle;
        double cosR = Math.cos(radians);
        double sinR = Math.sin(radians);

        result.x = (float) ((p.x - pivot.x) * cosR - (p.y - pivot.y) * sinR + pivot.x);
        result.y = (float) ((p.x - pivot.x) * sinR + (p.y - pivot.y) * cosR + pivot.y);
        return result;
    }

    public static PointF clampToRect(PointF point, Rect rect) {
        // The allowed range includes the far edge, x + width and y + height.
        float x = Math.min(Math.max(point.x, rect.x), rect.x + rect.width);
        float y = Math.min(Math.max(point.y, rect.y), rect.y + rect.height);
        return new PointF(x, y);
    }


    static public float dot(PointF v1, PointF v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    /**
     * Cross-product magnitude over the base length gives the distance to the infinite line through
     * v1 and v2, not to the segment.
     */
    public static float distanceToLine(PointF p, PointF v1, PointF v2) {
        // 如果两个点相同
        if (v1.x - v2.x == 0 && v1.y - v2.y == 0) {
            // Coincident ends would divide by zero, so a copy of v2 is nudged by 0.01 on both axes
            // and the caller's point is left as is; the base length becomes about 0.0141.
            v2 = new PointF(v2.x, v2.y);
            v2.x += 0.01f;
            v2.y += 0.01f;
        }

        // 点到线的距离
        return (float) (Math.abs((v1.x - p.x) * (v2.y - p.y) - (v2.x - p.x) * (v1.y - p.y)) / Math.sqrt(Math.pow(v1.x - v2.x, 2.0) + Math.pow(v1.y - v2.y, 2.0)));
    }

    public static float signedDistanceToLine(PointF p, PointF v1, PointF v2) {
        // The sign comes from the negated orientation, with p, v1 and v2 passed as p1, p2 and p;
        // collinear points give 0.
        return distanceToLine(p, v1, v2) * -orientation(p, v1, v2);
    }

    public static PointF moveTowards(PointF target, PointF from, float d) {
        float dist = distance(target, from);
        if (dist == 0f) {
            return new PointF(target.x, target.y);
        }
        // amount d / dist moves exactly d units toward from. Because lerp is not clamped, a d
        // beyond dist overshoots and a negative d moves away.
        float amount = d / dist;
        return lerp(target, from, amount);
    }

    public static PointF perpendicular(PointF p) {
        // Rotates 90° clockwise in standard math axes: (1, 0) gives (0, −1).
        return new PointF(p.y, -p.x);
    }

    public static float mix(float start, float end, float amount) {
        return start + (end - start) * amount;
    }

    /**
     * Gives the same result as mix, with amount taken first.
     */
    public static float interpolate(float amount, float start, float end) {
        return start + (end - start) * amount;
    }

}
