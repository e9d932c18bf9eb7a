package app.filter;

import android.opengl.GLES20;

/**
 * Combines the full-size base with two blurred layers (the last pass of the multi-scale blur).
 */
public class TripleBlendFilter extends TextureProgram {

    public TripleBlendFilter() {
        super("matte_triple_blend_fs.glsl");
    }

    /**
     * base goes on unit 0, layer1 on unit 1 and layer2 on unit 2, in argument order.
     */
    public void drawTripleBlend(int base, int layer1, int layer2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", base, 0);
        bindTexture("inputImageTexture2", layer1, 1);
        bindTexture("inputImageTexture3", layer2, 2);
        super.draw();
    }
}
