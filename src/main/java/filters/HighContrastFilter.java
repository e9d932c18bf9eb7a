/*
 * Binds four textures, given as raw GL ids rather than Texture objects, to units 0 to 3 and draws
 * one pass of its shader pair.
 */
package filters;

import app.gl.base.BaseGlFilter;

public class HighContrastFilter extends BaseGlFilter {

    public HighContrastFilter() {
        super(BaseGlFilter.getBeautyShaderPath("sep_high_contrast.vsh"), BaseGlFilter.getBeautyShaderPath("sep_high_contrast.fsh"), true);
    }

    public void applyTextureIds(int inputTex, int blurTex, int variance, int varianceBlur) {
        program.use();
        bindTexture("inputImageTexture", inputTex, 0);
        bindTexture("inputImageTexture2", blurTex, 1);
        bindTexture("inputImageTexture3", variance, 2);
        bindTexture("inputImageTexture4", varianceBlur, 3);
        super.draw();
    }

    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        // The attribute lookup needs the program built by the base initialization, hence the call
        // after super.
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }
}
