package com.prilaren.prettyo.view.control;

/**
 * Pan and zoom of the picture under a SurfaceControlView: the translation in normalized view
 * units (the full width/height spans 2) and the scale factor.
 */
public class PosInfo {
    private float translateX;
    private float translateY;
    /**
     * Starts at 1; changeScale multiplies, so 1.1 twice gives 1.21.
     */
    private float scale = 1f;

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void changeTranslate(float dx, float dy) {
        // Deltas add up; dx 2 moves the picture a full view width.
        translateX += dx;
        translateY += dy;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Multiplies the scale by factor (makeDoubleScale passes a factor around 1). */
    public void changeScale(float factor) {
        scale *= factor;
    }
}
