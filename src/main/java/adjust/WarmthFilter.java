package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Warmth stage of the filter graph: blends the graded image (inputImageTexture2) with the original
 * (inputImageTexture) by level.
 */
public class WarmthFilter extends BaseGlFilter {
    /**
     * Blend weight between the two inputs, sent to the shader on each draw.
     */
    private float level;

    public WarmthFilter() {
        super("vertex.glsl", "adjust_warmth_fs.glsl");
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("level", "1f", level);
    }
}
