package app.tonefilters;

import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.BaseGlFilter;

/**
 * The effect engine's fade stage: lifts the blacks and lowers the contrast of the input by the
 * fade level (0..100).
 */
public class FadeFilter extends BaseGlFilter {
    /**
     * Stays 0 until setFadeLevel is called.
     */
    private float fadeLevel;

    public FadeFilter() {
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/fade_fs");
    }

    public void setFadeLevel(float fadeLevel) {
        this.fadeLevel = fadeLevel;
    }

    /** Draws into a new texture from the context, which the caller owns. */
    public Texture apply(Texture input, RenderContext context) {
        Texture output = context.obtainCompact(input.getWidth(), input.getHeight());
        context.bindTarget(output);
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", input.getId(), 0);
        // The shader takes 0..1: a level of 35 becomes 0.35.
        setUniform("fade", "1f", fadeLevel / 100f);
        super.draw();
        // Unbinding keeps later draws from landing in output.
        context.unbind();
        return output;
    }
}
