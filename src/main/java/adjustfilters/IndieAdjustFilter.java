package adjustfilters;

import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.BaseGlFilter;

/**
 * The "indieAdjust" tone pass: draws the input through the indie adjust shader with the layer's
 * parameters as the params array uniform.
 */
public class IndieAdjustFilter extends BaseGlFilter {
    public IndieAdjustFilter() {
        initFromAssets("shader/effect/tone/grain_vs", "shader/effect/tone/indie_adjust_fs");
    }

    /** Draws into a new texture from the context, which the caller owns. */
    public Texture render(Texture input, RenderContext context, int width, int height, float[] params) {
        Texture output = context.obtainCompact(width, height);
        // Output must be bound before draw, or the pass writes to whatever target was bound
        // before.
        context.bindTarget(output);
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", input.getId(), 0);
        setUniform("params", "1fv", params);
        draw();
        // Unbinds output so later draws do not write into it.
        context.unbind();
        return output;
    }
}
