package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Clarity stage of BlendFilterGroup; strength goes to the shader's strength uniform on each draw.
 */
public class ClarityFilter extends BaseGlFilter {
    private float strength;

    public ClarityFilter() {
        super("vertex.glsl", "adjust_clarity_fs.glsl");
    }

    /**
     * Read only in onPreDraw, so a change applies from the next draw.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Draws with the image on inputImageTexture and its blurred copy on inputImageTexture2, the
     * two inputs BlendFilterGroup wires.
     */
    public void process(int textureId, int blurTextureId) {
        program.use();
        // Each input needs its own texture unit, 0 and 1, or the second bind would replace the
        // first.
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", blurTextureId, 1);
        draw();
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("strength", "1f", strength);
    }
}
