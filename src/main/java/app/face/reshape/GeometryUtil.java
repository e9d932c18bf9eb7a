/*
 * Stores one fixed touch point and measures straight-line distances from it, or between any two
 * points with the static form; for example, (0, 0) to (3, 4) gives 5.
 */
package app.face.reshape;

/**
 * A touch point for hit tests, with plain point distances.
 */
public class GeometryUtil {
    private final float x;
    private final float y;

    public GeometryUtil(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float distanceTo(float toX, float toY) {
        return distance(x, y, toX, toY);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
