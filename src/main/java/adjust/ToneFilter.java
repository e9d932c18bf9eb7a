package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Tone stage of the filter graph; level goes to the shader's level uniform on each draw.
 */
public class ToneFilter extends BaseGlFilter {
    /**
     * Sent in onPreDraw, so setLevel applies from the next draw on.
     */
    private float level;

    public ToneFilter() {
        super("vertex.glsl", "adjust_tone_fs.glsl");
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
