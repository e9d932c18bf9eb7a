/*
 * Static vector helpers for PointF. They return new points or floats and never modify their
 * arguments.
 */
package point.math;

import android.graphics.PointF;

public abstract class PointFMath {
    public static PointF add(PointF point, PointF other) {
        return new PointF(point.x + other.x, point.y + other.y);
    }

    public static float length(PointF point) {
        return (float) Math.sqrt(lengthSquared(point));
    }

    /**
     * Squares are computed in double through Math.pow and the sum is narrowed to float. For
     * example, (3,4) gives 25, so length gives 5.
     */
    public static float lengthSquared(PointF point) {
        return (float) (Math.pow(point.x, 2.0d) + Math.pow(point.y, 2.0d));
    }

    public static PointF scale(PointF point, float factor) {
        return new PointF(point.x * factor, point.y * factor);
    }

    public static PointF subtract(PointF point, PointF other) {
        return new PointF(point.x - other.x, point.y - other.y);
    }
}
