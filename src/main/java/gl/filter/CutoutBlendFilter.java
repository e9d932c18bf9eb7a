/*
 * GL filter that combines two textures with a color, a hue opacity and an exposure value, using
 * the cutout blend fragment shader from assets.
 */
package gl.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class CutoutBlendFilter extends BaseGlFilter {
    public CutoutBlendFilter() {
        super(
                "precision highp float;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform mat4 vertexMatrix;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vertexMatrix * position;\n" +
                        "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                        "}",
                BaseGlFilter.readAssetPath("shader/backdrop/","cutout_blend.glsl"),
                true
        );
    }

    /**
     * The first texture is bound to unit 0 and the second to unit 1 under distinct sampler names;
     * color is sent as a 4-float uniform, so the array needs four values. Hue opacity and exposure
     * are single floats. Drawing always uses flags true and false.
     */
    public void render(int inputTex1, int inputTex2,
                       float[] color, float hueOpacity, float exposure) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", inputTex1, 0);
        bindTexture("inputImageTexture2", inputTex2, 1);

        setUniform("color","4f",color);
        setUniform("hueOpacity","1f",hueOpacity);
        setUniform("exposure","1f",exposure);

        super.drawWithOptions(true, false);
    }
}
