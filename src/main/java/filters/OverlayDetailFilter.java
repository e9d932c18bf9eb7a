/*
 * Draws one pass that reads a base texture on unit 0 and an overlay on unit 1, with a float
 * uniform carrying the intensity.
 */
package filters;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class OverlayDetailFilter extends BaseGlFilter {

    public OverlayDetailFilter() {
        super(BaseGlFilter.getBeautyShaderPath("sep_overlay_detail.vsh"), BaseGlFilter.getBeautyShaderPath("sep_overlay_detail.fsh"), true);
    }

    public void applyOverlay(Texture baseTex, Texture overlayTex, float intensity) {
        program.use();
        bindTexture("inputImageTexture", baseTex.getId(), 0);
        bindTexture("inputImageTexture2", overlayTex.getId(), 1);
        // The intensity goes to the skinTextureIntensity uniform as a single float, set while the
        // program is in use.
        setUniform("skinTextureIntensity", "1f", intensity);
        super.draw();
    }

    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }
}
