/*
 * Draws two input textures through one shader program in a single pass. The first texture is bound
 * to texture unit 0 and the second to unit 1.
 */
package app.beauty3;

import app.gl.base.BaseGlFilter;

import android.opengl.GLES20;

public class DualTextureFilter extends BaseGlFilter {

    public DualTextureFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("d7d092515ba653a339a632b01e04ccde"),
                true);
    }

    /**
     * Renders into whatever target the caller has bound, using the program built by the
     * constructor.
     */
    public void renderDual(int texture1, int texture2) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture1, 0);
        bindTexture("inputImageTexture2", texture2, 1);
        super.draw();
    }
}
