/*
 * Binds an input texture and two further textures to units 0, 1 and 2, then draws one pass of its
 * shader pair.
 */
package filters;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class ExtractDetailFilter extends BaseGlFilter {
    public ExtractDetailFilter() {
        super(BaseGlFilter.getBeautyShaderPath("sep_extract_detail.vsh"), BaseGlFilter.getBeautyShaderPath("sep_extract_detail.fsh"), true);
    }

    public void applyTextures(Texture inputTex, Texture variance, Texture varianceEdges) {
        program.use();
        bindTexture("inputImageTexture", inputTex.getId(), 0);
        bindTexture("inputImageTexture2", variance.getId(), 1);
        bindTexture("inputImageTexture3", varianceEdges.getId(), 2);
        this.draw();
    }


    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        // Reads the attribute location only after the base class has compiled the program, since
        // the lookup needs a linked program.
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }

}
