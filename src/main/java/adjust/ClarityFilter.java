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

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("strength", "1f", strength);
    }
}
