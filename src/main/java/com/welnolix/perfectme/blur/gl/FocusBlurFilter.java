/*
 * Radial focus blur shader pass that sends a doubled intensity and a fixed center to the
 * focus_blur fragment shader on each draw.
 */
package com.welnolix.perfectme.blur.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class FocusBlurFilter extends BlurFilterBase {

    private int centerLocation = -1;
    private int intensityLocation = -1;
    private float intensity;
    /**
     * Stays at (0.5, 0.5); nothing in this class changes it.
     */
    private float[] center = new float[]{0.5f, 0.5f};
    private FloatBuffer centerBuffer = FloatBuffer.wrap(center);

    public FocusBlurFilter() {
        super("focus_blur.fsh");
    }

    public void setIntensity(float intensity) {
        // Stored doubled; a strength of 0.4 is uploaded as 0.8.
        this.intensity = intensity * 2;
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform2fv(centerLocation, 1, centerBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = getUniformLocation("center");
        intensityLocation = getUniformLocation("intensity");
    }
}
