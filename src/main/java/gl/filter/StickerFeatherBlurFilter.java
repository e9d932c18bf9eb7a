/*
 * GL filter that runs a feather blur over a sticker texture, with both shaders loaded from assets.
 */
package gl.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

import app.gl6.GlUtil;

public class StickerFeatherBlurFilter extends BaseGlFilter {
    public StickerFeatherBlurFilter() {
        super(readAssetPath("shader/backdrop/", "sticker_feather_blur_vsh.glsl"),
                readAssetPath("shader/backdrop/", "sticker_feather_blur.glsl"), true);
    }

    /**
     * Uses GlUtil.MVP_MATRIX when the caller gives no matrix.
     */
    public void render(int tex,
                       float radius, float mask_scale) {
        render(tex, radius, mask_scale, GlUtil.MVP_MATRIX);
    }

    public void render(int tex,
                       float radius, float mask_scale, float[] mvp_matrix) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", tex, 0);
        // radius is sent as texelWidthOffset and mask_scale as texelHeightOffset, so the shader
        // reads them under those names.
        setUniform("texelWidthOffset", "1f", radius);
        setUniform("texelHeightOffset", "1f", mask_scale);
        setVertexMatrix(mvp_matrix);
        super.drawWithOptions(true, false);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
    }
}
