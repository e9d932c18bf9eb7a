package app.sticker.layout;

import android.opengl.GLES20;

/**
 * The effect engine's mask blend: draws the overlay over the base where the mask is set, into the
 * bound target.
 */
public class MaskLayer extends BaseGlFilter {
    public MaskLayer() {
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/mask_blend_fs");
    }

    public void blend(int baseTexture, int overlayTexture, int maskTexture) {
        GLES20.glUseProgram(program);
        // Each sampler gets its own texture unit, 0 to 2, so binding one input does not replace
        // another.
        bindTexture("inputImageTexture", baseTexture, 0);
        bindTexture("inputImageTexture2", overlayTexture, 1);
        bindTexture("maskTexture", maskTexture, 2);
        super.draw();
    }
}
