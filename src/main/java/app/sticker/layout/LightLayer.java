package app.sticker.layout;

import android.opengl.GLES20;

/**
 * The effect engine's exposure stage: draws the texture into the bound target with its exposure
 * shifted by the given amount.
 */
public class LightLayer extends BaseGlFilter {
    public LightLayer() {
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/exposure_fs");
    }

    /**
     * Draws into whatever framebuffer is bound; the caller binds its target before calling.
     */
    public void apply(int textureId, float exposure) {
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("exposure", "1f", exposure);
        super.draw();
    }
}
