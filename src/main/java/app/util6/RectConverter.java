package app.util6;

import android.graphics.RectF;

/**
 * Converts a box held as two corner points {x1, y1, x2, y2} into a RectF.
 */
public abstract class RectConverter {

    /** The corners may come in either order (e.g. after a y flip); the result is sorted. */
    public static RectF toRectF(float[] rect) {
        // Needs at least four values. E.g. {5, 8, 1, 2} gives left 1, top 2, right 5, bottom 8.
        return new RectF(Math.min(rect[0], rect[2]), Math.min(rect[1], rect[3]),
                Math.max(rect[0], rect[2]), Math.max(rect[1], rect[3]));
    }
}
