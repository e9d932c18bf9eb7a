package app.rect;

/**
 * Helpers for rects kept as float[] {left, top, right, bottom}.
 */
public final class RectArrays {

    private RectArrays() {
    }

    /**
     * Orders the rect in place so that left <= right and top <= bottom. Converting a flipped-y
     * rect to pixel coordinates can leave top and bottom swapped.
     */
    public static void normalize(float[] rect) {
        // Example: {30, 50, 10, 20} becomes {10, 20, 30, 50}; each axis is swapped on its own.
        if (rect[0] > rect[2]) {
            float t = rect[0];
            rect[0] = rect[2];
            rect[2] = t;
        }
        if (rect[1] > rect[3]) {
            float t = rect[1];
            rect[1] = rect[3];
            rect[3] = t;
        }
    }
}
