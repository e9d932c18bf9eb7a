/*
 * Process-wide singleton holding the current blur editor settings: the chosen blur type and bokeh
 * shape, per-kind strengths, angle, center, mode and an enabled flag. Changing the blur type also
 * reloads radialStrength from the BlurTypes defaults for the effective type. Strength reads go
 * through paramKind while strength writes go through activeParam, and setActiveParam keeps the two
 * in step except for PARAM_NONE. reset() sets every field back to fixed values.
 */
package com.welnolix.perfectme.blur;

public class BlurParams {
    public static final int PARAM_NONE = 344;
    public static final int PARAM_STANDARD = 342;
    public static final int PARAM_MOTION = 343;
    public static final int PARAM_RADIAL = 344;
    private static final BlurParams INSTANCE = new BlurParams();

    private int blurType;
    private int mode;
    private int activeParam;
    private int paramKind;
    private float standardStrength;
    private float motionStrength;
    private float radialStrength;
    private float bokehStrength;
    private float angle;
    private int enabled;
    private final float[] center = new float[2];
    private int bokehShape;

    private BlurParams() {

    }

    public static BlurParams getInstance() {
        return INSTANCE;
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
        // Uses the effective type, so BOKEH resolves through the current bokehShape; for example
        // MOTION gives 0.4, BOKEH with BOKEH_CIRCLE gives 0.5, and NONE gives 0.
        setRadialStrength(BlurTypes.getDefaultStrength(getEffectiveType()));
    }

    public int getParamKind() {
        return paramKind;
    }

    public int getBlurType() {
        return blurType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getActiveParam() {
        return activeParam;
    }

    public float getMotionStrength() {
        return motionStrength;
    }

    public float getBokehStrength() {
        return bokehStrength;
    }

    public float getRadialStrength() {
        return radialStrength;
    }

    public float getStandardStrength() {
        return standardStrength;
    }

    public float getStrength() {
        // Only the standard and motion kinds have a stored value here; any other kind, including 0
        // after reset(), yields 0.5.
        switch (paramKind) {
            case BlurParams.PARAM_STANDARD:
                return standardStrength;
            case BlurParams.PARAM_MOTION:
                return motionStrength;
        }
        return 0.5f;
    }

    // The generic bokeh type resolves to the selected bokeh shape.
    public int getEffectiveType() {
        return blurType == BlurTypes.BOKEH ? bokehShape : blurType;
    }

    /**
     * Returns the live array, so writes by the caller change this state directly.
     */
    public float[] getCenter() {
        return center;
    }

    public float getAngle() {
        return angle;
    }

    public int getMode() {
        return mode;
    }

    public int getEnabled() {
        return enabled;
    }

    public void reset() {
        // setBlurType runs first and writes a default radialStrength, which the explicit 0.7 below
        // then overrides, so the final radial strength does not depend on that default.
        setBlurType(BlurTypes.NONE);
        setMode(1);
        setBokehShape(BlurTypes.BOKEH_CIRCLE);
        // Active param 0 also sets paramKind to 0, so getStrength() returns 0.5 until a kind is
        // chosen.
        setActiveParam(0);
        setMotionStrength(0.2f);
        setStandardStrength(0.2f);
        setBokehStrength(0.2f);
        setRadialStrength(0.7f);
        setAngle(-1f);
        setCenter(0, 0);
        setEnabled(0);
    }

    public boolean isStandardActive() {
        // Requires both enabled == 1 and the standard kind; any other enabled value counts as off.
        return enabled == 1 && paramKind == BlurParams.PARAM_STANDARD;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    public boolean isShape() {
        return blurType == BlurTypes.SHAPE;
    }

    public boolean hasAngle() {
        // Zero counts as no angle, as does the -1 that reset() stores.
        return angle > 0;
    }

    public void setBokehStrength(float bokehStrength) {
        this.bokehStrength = bokehStrength;
    }

    public void setActiveParam(int activeParam) {
        this.activeParam = activeParam;
        // PARAM_NONE leaves the kind used by getStrength() unchanged
        if (activeParam != PARAM_NONE) {
            this.paramKind = this.activeParam;
        }
    }

    public void setStandardStrength(float standardStrength) {
        this.standardStrength = standardStrength;
    }

    public void setStrength(float strength) {
        // Keyed on activeParam rather than paramKind, so when activeParam is 0 or any unlisted
        // value the call stores nothing.
        switch (activeParam) {
            case BlurParams.PARAM_STANDARD:
                standardStrength = strength;
                break;
            case BlurParams.PARAM_MOTION:
                motionStrength = strength;
                break;
            case BlurParams.PARAM_RADIAL:
                bokehStrength = strength;
                break;
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setMotionStrength(float motionStrength) {
        this.motionStrength = motionStrength;
    }

    public void setBokehShape(int bokehShape) {
        this.bokehShape = bokehShape;
    }

    public int getBokehShape() {
        return bokehShape;
    }

    public void setCenter(float x, float y) {
        center[0] = x;
        center[1] = y;
    }

    public void setRadialStrength(float radialStrength) {
        this.radialStrength = radialStrength;
    }

    public boolean isNotShape() {
        return blurType != BlurTypes.SHAPE;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /**
     * Indices 2 through 8 each map to their own drawable resource id; every other index, including
     * negatives, falls back to one default id.
     */
    public static int getIconRes(int index) {
        switch (index) {
            case 2:
                return 2131230921;
            case 3:
                return 2131230922;
            case 4:
                return 2131230923;
            case 5:
                return 2131230924;
            case 6:
                return 2131230925;
            case 7:
                return 2131230926;
            case 8:
                return 2131230927;
            default:
                return 2131230920;
        }
    }
}
