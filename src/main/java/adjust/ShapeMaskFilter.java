package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Shape mask stage of ShapeFilterGroup: a shape of the given mode, size level and rotation
 * (radians).
 */
public class ShapeMaskFilter extends BaseGlFilter {
    private float level;
    private float rotation;
    private int mode;

    public ShapeMaskFilter() {
        super("vertex.glsl", "adjust_shape_mask_fs.glsl");
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Radians, not degrees; the value reaches the shader unchanged.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("level", "1f", level);
        setUniform("rotation", "1f", rotation);
        // mode is sent as an integer uniform (1i), unlike level and rotation.
        setUniform("mode", "1i", mode);
    }
}
