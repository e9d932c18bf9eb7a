/*
 * Draws one matte_high_warp_fs.glsl pass over the source and its scaled and blurred copies on
 * units 0 to 2. amount and threshold go to the shader as float uniforms, set after the program is
 * made current.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * High-quality matte: smooths the source toward its blurred copy by amount, above threshold.
 */
public class HighResWarpFilter extends TextureProgram {

    public HighResWarpFilter() {
        super("matte_high_warp_fs.glsl");
    }

    public void drawHighWarp(int texture, int scaled, int blurred, float amount, float threshold) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", scaled, 1);
        bindTexture("inputImageTexture3", blurred, 2);
        setUniform("amount", "1f", amount);
        setUniform("threshold", "1f", threshold);
        super.draw();
    }
}
