/*
 * Draws one matte_low_warp_fs.glsl pass over the source, its scaled copy and two blur levels on
 * units 0 to 3. amount1 and amount2 reach the shader as float uniforms and weight the two blur
 * levels.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Low-quality matte over two blur levels, weighted by amount1 and amount2.
 */
public class LowResWarpFilter extends TextureProgram {

    public LowResWarpFilter() {
        super("matte_low_warp_fs.glsl");
    }

    public void drawLowWarp(int texture, int scaled, int blurred, int blurred2, float amount1, float amount2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", scaled, 1);
        bindTexture("inputImageTexture3", blurred, 2);
        bindTexture("inputImageTexture4", blurred2, 3);
        setUniform("amount1", "1f", amount1);
        setUniform("amount2", "1f", amount2);
        super.draw();
    }
}
