/*
 * Integer ids for blur kinds and bokeh shapes, plus lookups keyed by those ids: a lowercase name,
 * a bokeh quality level, a default strength and a directional test. BOKEH is the generic bokeh id
 * that BlurParams resolves to a concrete shape before asking for a default strength.
 */
package com.welnolix.perfectme.blur;

public class BlurTypes {
    public static final int NONE = 22096;
    public static final int STANDARD = 22097;
    public static final int MOTION = 22098;
    public static final int RADIAL = 22100;
    public static final int SPIN = 22101;
    public static final int SHAPE = 22099;

    public static final int BOKEH = 22102;
    public static final int BOKEH_CIRCLE = 22103;
    public static final int BOKEH_TRIANGLE = 22104;
    public static final int BOKEH_HEXAGON = 22105;
    public static final int BOKEH_HEART = 22112;

    public static String toName(int blurType) {
        switch (blurType) {
            case NONE:
                return "none";
            case STANDARD:
                return "standard";
            case MOTION:
                return "motion";
            case RADIAL:
                return "radial";
            case SPIN:
                return "spin";
            case SHAPE:
                return "shape";
            case BOKEH:
                return "bokeh";
            case BOKEH_CIRCLE:
                return "bokeh_circle";
            case BOKEH_HEART:
                return "bokeh_heart";
            case BOKEH_TRIANGLE:
                return "bokeh_triangle";
            case BOKEH_HEXAGON:
                return "bokeh_hex";
            default:
                // Unknown ids return null, so callers must handle a missing name.
                return null;
        }
    }

    /**
     * The result is passed as the quality argument of the bokeh renderer: circle and every
     * non-bokeh id give 0, triangle gives 1, hexagon 2 and heart 3.
     */
    public static int getQualityLevel(int blurType) {
        switch (blurType) {
            case BlurTypes.BOKEH_TRIANGLE:
                return 1;
            case BlurTypes.BOKEH_HEXAGON:
                return 2;
            case BlurTypes.BOKEH_HEART:
                return 3;
        }

        return 0;
    }

    public static float getDefaultStrength(int blurType) {
        switch (blurType) {
            case STANDARD:
            case SPIN:
            case SHAPE:
            case BOKEH_CIRCLE:
            case BOKEH_TRIANGLE:
            case BOKEH_HEXAGON:
            case BOKEH_HEART:
                return 0.5f;
            case MOTION:
            case RADIAL:
                return 0.4f;
        }
        // NONE, the generic BOKEH id and unknown ids fall through to 0.
        return 0;
    }

    public static boolean isDirectional(int type) {
        return type == MOTION || type == RADIAL;
    }
}
