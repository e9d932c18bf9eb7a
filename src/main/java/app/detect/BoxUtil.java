package app.detect;

/**
 * Helpers for a face box held as left, top, right, bottom in the tracker's -1..1 space (y up).
 */
public final class BoxUtil {

    private BoxUtil() {
    }

    /** Keeps every edge inside -1..1. */
    public static void clamp(float[] box) {
        for (int i = 0; i < 4; i++) {
            box[i] = Math.max(-1f, Math.min(1f, box[i]));
        }
    }

    /** Maps the box to 0..1 image fractions with y down, so box[1] becomes the upper edge. */
    public static void normalize(float[] box) {
        // E.g. an x of -1 maps to 0 and 1 maps to 1; y flips, so a y of 1 maps to 0.
        box[0] = (box[0] + 1f) / 2f;
        box[2] = (box[2] + 1f) / 2f;
        box[1] = (1f - box[1]) / 2f;
        box[3] = (1f - box[3]) / 2f;
    }
}
