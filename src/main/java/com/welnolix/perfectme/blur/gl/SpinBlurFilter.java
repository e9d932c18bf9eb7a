/*
 * Spin blur shader pass: the requested strength becomes an angle uniform, which is sent with a
 * fixed center to the spin_blur fragment shader.
 */
package com.welnolix.perfectme.blur.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class SpinBlurFilter extends BlurFilterBase {
    private int centerLocation = -1;
    private int angleLocation = -1;
    /**
     * Fixed at (0.5, 0.5); no setter changes it.
     */
    private final float[] center = new float[]{0.5f, 0.5f};
    private final FloatBuffer centerBuffer = FloatBuffer.wrap(center);
    private float angle;

    public SpinBlurFilter() {
        super("spin_blur.fsh");
    }

    public void setAngle(float angle) {
        // Scaled by 10; a strength of 0.5 is uploaded as an angle of 5.
        this.angle = 10f * angle;
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(angleLocation, angle);
        GLES20.glUniform2fv(centerLocation, 1, centerBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = getUniformLocation("center");
        angleLocation = getUniformLocation("angle");
    }
}
