package app.filter;

import android.opengl.GLES20;

/**
 * Averages two blurred layers (the blend pass of FilterPipeline's multi-scale blur).
 */
public class MixFilter extends TextureProgram {

    public MixFilter() {
        super("matte_mix_fs.glsl");
    }

    /**
     * texture goes on unit 0 and texture2 on unit 1, matching the shader's sampler names.
     */
    public void drawMix(int texture, int texture2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", texture2, 1);
        super.draw();
    }
}
