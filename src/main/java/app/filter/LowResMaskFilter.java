/*
 * Draws one matte_low_mask_fs.glsl pass. The source, its scaled copy, the two blur levels and the
 * two masks go to units 0 through 5 in argument order, so the arguments must stay in line with the
 * samplers inputImageTexture to inputImageTexture6.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Low-quality matte over two blur levels, limited to the two masks.
 */
public class LowResMaskFilter extends TextureProgram {

    public LowResMaskFilter() {
        super("matte_low_mask_fs.glsl");
    }

    public void drawLowMasked(int texture, int scaled, int blurred, int blurred2, int mask, int mask2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", scaled, 1);
        bindTexture("inputImageTexture3", blurred, 2);
        bindTexture("inputImageTexture4", blurred2, 3);
        bindTexture("inputImageTexture5", mask, 4);
        bindTexture("inputImageTexture6", mask2, 5);
        super.draw();
    }
}
