package app.util6;

import app.gl6.GlUtil;

/**
 * Colour and matrix values in the float form GL calls take.
 */
public class Matrices {

    /** 0xAARRGGBB as {r, g, b, a} in 0..1. */
    public static float[] colorToFloats(int color) {
        // A fresh array on every call, so callers may keep or change it.
        float[] rgba = new float[4];
        GlUtil.colorToFloats(rgba, color);
        return rgba;
    }

    public static float[] toRgbaFloats(int color) {
        return colorToFloats(color);
    }
}
