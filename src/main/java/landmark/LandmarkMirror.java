package landmark;

/**
 * Turns landmarks from GL space (x,y in -1..1, y up) into image space (0..1, y down), in place:
 * x -1 becomes 0, y 1 becomes 0 (the top row).
 */
public final class LandmarkMirror {

    private LandmarkMirror() {
    }

    public static void mirror(float[] landmarks) {
        // E.g. (0, 0) becomes (0.5, 0.5); a trailing odd value is left as is.
        for (int i = 0; i + 1 < landmarks.length; i += 2) {
            landmarks[i] = (landmarks[i] + 1f) / 2f;
            landmarks[i + 1] = (1f - landmarks[i + 1]) / 2f;
        }
    }
}
