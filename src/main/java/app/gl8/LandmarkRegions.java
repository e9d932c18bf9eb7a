package app.gl8;

/**
 * Quads around parts of a face, from its 106 landmarks (212 floats, clip space, y up): the box of
 * the part's points widened by a share of its own size, clamped to -1..1 and snapped to the pixel
 * grid of a width x height frame. Corners come top-left, top-right, bottom-left, bottom-right;
 * callers flip them with QuadCoords.flipY() for drawing.
 */
public final class LandmarkRegions {
    private static final int[] EYES = range(52, 63, 72, 77, 104, 105);
    private static final int[] LIPS = range(84, 103);
    private static final int[] TEETH = range(96, 103);
    private static final int[] NASOLABIAL = range(47, 51, 78, 95);

    private LandmarkRegions() {
    }

    /** Both eyes, reaching well below them for the dark-circle and eye-bag area. */
    public static QuadCoords eyeRegion(float[] points, int width, int height) {
        return region(points, EYES, 0.25f, 0.5f, 1.5f, width, height);
    }

    public static QuadCoords lipsRegion(float[] points, int width, int height) {
        return region(points, LIPS, 0.2f, 0.3f, 0.3f, width, height);
    }

    public static QuadCoords teethRegion(float[] points, int width, int height) {
        return region(points, TEETH, 0.15f, 0.15f, 0.15f, width, height);
    }

    /** From the nose wings down to the mouth corners. */
    public static QuadCoords nasolabialRegion(float[] points, int width, int height) {
        return region(points, NASOLABIAL, 0.25f, 0.15f, 0.15f, width, height);
    }

    /** coords is left, top, right, bottom in clip space. */
    public static QuadCoords getRenderRegion(float[] coords, int width, int height) {
        return quad(coords[0], coords[1], coords[2], coords[3], width, height);
    }

    private static QuadCoords region(float[] points, int[] indices, float side, float up, float down,
                                     int width, int height) {
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
        for (int i : indices) {
            float x = points[i * 2], y = points[i * 2 + 1];
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.max(top, y);
            bottom = Math.min(bottom, y);
        }
        float w = right - left, h = top - bottom;
        return quad(Math.max(-1f, left - w * side), Math.min(1f, top + h * up),
                Math.min(1f, right + w * side), Math.max(-1f, bottom - h * down), width, height);
    }

    private static QuadCoords quad(float left, float top, float right, float bottom, int width, int height) {
        left = snap(left, width);
        right = snap(right, width);
        top = snap(top, height);
        bottom = snap(bottom, height);
        return new QuadCoords(new float[]{left, top, right, top, left, bottom, right, bottom});
    }

    private static float snap(float v, int size) {
        return (int) (v / 2f * size) * 2f / size;
    }

    private static int[] range(int... bounds) {
        int n = 0;
        for (int i = 0; i < bounds.length; i += 2) n += bounds[i + 1] - bounds[i] + 1;
        int[] out = new int[n];
        int k = 0;
        for (int i = 0; i < bounds.length; i += 2) {
            for (int v = bounds[i]; v <= bounds[i + 1]; v++) out[k++] = v;
        }
        return out;
    }
}
