/*
 * Three-input shader pass for skin_lut that binds its textures and strength at draw time rather
 * than storing them.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class SkinLutFilter extends BaseGlFilter {
    public SkinLutFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("skin_lut.fsh"),
                true
        );
    }

    /**
     * Binds the image to unit 0, the blur mask to unit 1 and the fog texture to unit 2, sets
     * strength, then draws; none of these is kept in fields.
     */
    public void drawLut(int mTextureId, int blurMaskTexId, int fogTexId, float strength) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", mTextureId, 0);
        bindTexture("inputImageTexture2", blurMaskTexId, 1);
        bindTexture("inputImageTexture3", fogTexId, 2);
        setUniform("strength", "1f", strength);
        super.draw();
    }
}
