/*
 * Draws one matte_high_mask_fs.glsl pass. The source, its scaled and blurred copies and the two
 * masks go to texture units 0 through 4 in argument order, matching the samplers inputImageTexture
 * to inputImageTexture5.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * High-quality matte limited to the two masks.
 */
public class HighResMaskFilter extends TextureProgram {

    public HighResMaskFilter() {
        super("matte_high_mask_fs.glsl");
    }

    public void drawHighMasked(int texture, int scaled, int blurred, int mask, int mask2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", scaled, 1);
        bindTexture("inputImageTexture3", blurred, 2);
        bindTexture("inputImageTexture4", mask, 3);
        bindTexture("inputImageTexture5", mask2, 4);
        super.draw();
    }
}
