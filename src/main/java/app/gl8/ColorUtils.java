package app.gl8;

/**
 * Channel weights for the mask shaders: index 0 to 3 picks r, g, b or a of a mask texture.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** A vec4 with 1 at the given channel and 0 elsewhere. */
    public static float[] toFloatArray(int channel) {
        float[] out = new float[4];
        out[channel] = 1f;
        return out;
    }
}
