package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Contrast stage of the filter graph (ColorGradeFilter), at the shader's own setting.
 */
public class ContrastFilter extends BaseGlFilter {
    public ContrastFilter() {
        // Shares vertex.glsl with the other adjust stages; only the fragment shader differs.
        super("vertex.glsl", "adjust_contrast_fs.glsl");
    }
}
