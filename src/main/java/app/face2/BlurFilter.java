package app.face2;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

import com.welnolix.perfectme.R;

public class BlurFilter extends BaseGlFilter {
    public BlurFilter() {
        super(getVariantName(R.raw.source_vertex_2), getBeautyShaderPath("1b0eae4016ea51f3a39e4d15321d2b14"), true);
    }

    /**
     * The first texture is bound to unit 0 and the second to unit 1. f and f2 are the horizontal
     * and vertical blur offsets, uploaded as single floats.
     */
    public void drawBlur(int i, int i2, float f, float f2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", i, 0);
        bindTexture("inputImageTexture2", i2, 1);
        setUniform("texBlurWidthOffset", "1f", f);
        setUniform("texBlurHeightOffset", "1f", f2);
        super.draw();
    }
}
