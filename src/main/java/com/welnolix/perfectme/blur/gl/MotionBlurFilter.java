/*
 * Motion blur shader pass that uploads an intensity and a direction to the motion_blur fragment
 * shader on each draw.
 */
package com.welnolix.perfectme.blur.gl;

import android.opengl.GLES20;

public class MotionBlurFilter extends BlurFilterBase {
    private int intensityLocation = -1;
    private int directionLocation = -1;
    private float intensity;
    private float direction;

    public MotionBlurFilter() {
        super("motion_blur.fsh");
    }

    public void setIntensity(float intensity) {
        // Stored halved; a strength of 0.4 is uploaded as 0.2.
        this.intensity = 0.5f * intensity;
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(directionLocation, direction);
    }

    @Override
    public void onInit() {
        super.onInit();

        // These names must match the uniforms declared in motion_blur.fsh, or the lookup yields -1
        // and the value is silently dropped.
        intensityLocation = getUniformLocation("uIntensity");
        directionLocation = getUniformLocation("uDirection");
    }
}
