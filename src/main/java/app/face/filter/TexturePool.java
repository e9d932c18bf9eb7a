/*
 * Draws one texture through gamma.fsh and passes a single float as the gamma uniform.
 */
package app.face.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class TexturePool extends BaseGlFilter {
    public TexturePool() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("fix_face_mask/gamma.fsh"),true);
    }

    /**
     * This uses bindTexture without explicit texture parameters, unlike the sibling filters, which
     * pass LINEAR.
     */
    public void render(int textureId, float i) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("gamma", "1f", i);
        draw();
    }

}
