package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Smoothing stage of the skin-smooth and soft-focus graphs; level goes to the shader's level
 * uniform on each draw.
 */
public class BaseSmoothFilter extends BaseGlFilter {
    /**
     * Kept here and sent in onPreDraw, so setLevel takes effect from the next draw.
     */
    private float level;

    public BaseSmoothFilter() {
        super("vertex.glsl", "adjust_base_smooth_fs.glsl");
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
