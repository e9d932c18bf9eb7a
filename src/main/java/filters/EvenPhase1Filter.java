/*
 * Runs one shader pass over three textures bound to units 0, 1 and 2, with both shaders loaded
 * from beauty shader paths.
 */
package filters;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class EvenPhase1Filter extends BaseGlFilter {
    public EvenPhase1Filter() {
        super(BaseGlFilter.getBeautyShaderPath("sep_even_phase1.vsh"), BaseGlFilter.getBeautyShaderPath("sep_even_phase1.fsh"), true);
    }

    public void applyTextures(Texture edgesOrig, Texture lab, Texture variance) {
        program.use();
        bindTexture("inputImageTexture", edgesOrig.getId(), 0);
        bindTexture("inputImageTexture2", lab.getId(), 1);
        bindTexture("inputImageTexture3", variance.getId(), 2);
        super.draw();
    }

    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        // The coordinate attribute is looked up by its shader name, inputTextureCoordinate, once
        // the base class has built the program.
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }
}
