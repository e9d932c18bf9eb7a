/*
 * Combines two textures in one shader pass. It uses the same inline vertex shader as the mask
 * filter, with a fragment shader loaded by name.
 */
package app.beauty5;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class AcneMaskMergeFilter extends BaseGlFilter {

    public AcneMaskMergeFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("acne_mask_merge.fsh"),
                true);
    }

    /**
     * Texture units follow argument order: srcTexture is sampled from unit 0 and dstTexture from
     * unit 1.
     */
    public void render(int srcTexture, int dstTexture) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture1", srcTexture, 0);
        bindTexture("inputImageTexture2", dstTexture, 1);
        super.drawWithOptions(true, false);
    }
}
