/*
 * Merges a source, an overlay and a mask texture in one GPU pass through
 * face_vss_fix_mask_merge.fsh. The pass is controlled by a strength value, a gamma value and a
 * rectangle.
 */
package app.face.filter;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class FaceVssFixMaskMergeFilter extends BaseGlFilter {
    public FaceVssFixMaskMergeFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("fix_face_mask/face_vss_fix_mask_merge.fsh"),true);
    }

    /**
     * The three textures take units 0, 1 and 2. The RectF is turned into left, top, width and
     * height, not left, top, right and bottom. For example, RectF(10, 20, 110, 70) is uploaded as
     * {10, 20, 100, 50}. gamma goes to the shader uniform named gam.
     */
    public void render(int srcTextureId, int overlayTextureId, int maskTextureId, RectF maskRect, float gamma, float strength) {
        GLES20.glUseProgram(programId);
        Texture.TextureParams params = Texture.TextureParams.LINEAR;
        bindTextureWithParams("srcTexture", srcTextureId, 0, params);
        bindTextureWithParams("overlayTexture", overlayTextureId, 1, params);
        bindTextureWithParams("maskTexture", maskTextureId, 2, params);
        setUniform("strength", "1f", strength);
        setUniform("gam", "1f", gamma);
        setUniform("maskRect", "4f", new float[]{maskRect.left, maskRect.top, maskRect.width(), maskRect.height()});
        draw();
    }
}
