package adjust;

import app.gl.base.BaseGlFilter;

/**
 * Saturation stage of the filter graph (ColorGradeFilter), at the shader's own setting.
 */
public class SaturationFilter extends BaseGlFilter {
    public SaturationFilter() {
        // Only the fragment shader sets this stage apart from the other adjust filters.
        super("vertex.glsl", "adjust_saturation_fs.glsl");
    }
}
