/*
 * Draws through BaseGlFilter with a fragment shader from the inpaint_merge.fsh path, combining
 * three textures on units 0, 1 and 2 with a four-float roiRect uniform.
 */
package app.mask;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class InpaintMergeFilter extends BaseGlFilter {

    public InpaintMergeFilter() {
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                "}", getBeautyShaderPath("inpaint_merge.fsh"), true);
        GlUtil.checkGlError("aaaaaaaaaaaaa");
    }

    /**
     * The program is made current before any binding, since uniforms apply to the program in use;
     * size goes in as the roiRect value and the draw itself is left to BaseGlFilter.
     */
    public void draw(int baseInput, int maskInput, int highLightInput, float[] size) {
        program.use();
        bindTexture("inputImageTexture", baseInput, 0);
        bindTexture("inputImageTexture2", maskInput, 1);
        bindTexture("inputImageTexture3", highLightInput, 2);
        setUniform("roiRect",  "4f", size);

        super.draw();
    }
}
