package app.sticker.layout;

import android.opengl.GLES20;

public class NomoBlurFilter extends ToneEffect {
    public NomoBlurFilter() {
        super(BaseGlFilter.readShaderAsset("shader/effect/tone/", "nomo_blur_vs"), BaseGlFilter.readShaderAsset("shader/effect/tone/", "nomo_blur_fs"), true);
    }

    @Override
    public void applyEffect(int textureId, float[] params, int width, int height) {
        if (params.length >= 2) {
            GLES20.glUseProgram(this.program);
            bindTexture("inputImageTexture", textureId, 0);
            // Params are in thousandths, so 5 becomes 0.005. Nothing is drawn when params has
            // fewer than two values.
            setUniform("texelWidthOffset", "1f", params[0] / 1000.0f);
            setUniform("texelHeightOffset", "1f", params[1] / 1000.0f);
            draw();
        }
    }
}
