/*
 * Draws one texture through the golden_black_diff fragment shader. renderTexture makes the program
 * current, binds the texture as inputImageTexture on unit 0 and draws, with no other uniforms set
 * here.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class GoldenBlackDiffFilter extends BaseGlFilter {
    public GoldenBlackDiffFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("golden_black_diff.fsh"),
                true
        );
    }

    /**
     * The id is bound per call and not stored, so each draw must pass it again.
     */
    public void renderTexture(int mTextureId) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", mTextureId, 0);
        super.draw();
    }
}
