/*
 * Draws one texture through the cold_white_diff fragment shader with a pass-through vertex shader
 * that applies the vertex and texture matrices.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class ColdWhiteDiffFilter extends BaseGlFilter {
    public ColdWhiteDiffFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("cold_white_diff.fsh"),
                true
        );
    }

    /**
     * Makes this program current before the texture is bound as inputImageTexture on unit 0 and
     * the quad is drawn.
     */
    public void renderTexture(int mTextureId) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", mTextureId, 0);
        super.draw();
    }
}
