package app.face2;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

import com.welnolix.perfectme.R;

public class BlurFilter extends BaseGlFilter {
    public BlurFilter() {
        super(getVariantName(R.raw.source_vertex_2), getBeautyShaderPath("1b0eae4016ea51f3a39e4d15321d2b14"), true);
    }

    /**
     * The first texture is bound to unit 0 and the second to unit 1. widthOffset and heightOffset
     * are the horizontal and vertical blur offsets, uploaded as single floats.
     */
    public void drawBlur(int textureId, int textureId2, float widthOffset, float heightOffset) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", textureId2, 1);
        setUniform("texBlurWidthOffset", "1f", widthOffset);
        setUniform("texBlurHeightOffset", "1f", heightOffset);
        super.draw();
    }
}
