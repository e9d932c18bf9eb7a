/*
 * Blur pass run through drawBlur: each call selects its program, binds the input texture to unit
 * 0, sets the horizontal and vertical offset uniforms, then runs the base draw.
 */
package filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class BlurPassFilter extends BaseGlFilter {
    public BlurPassFilter() {
        super(getVariantName(2131820563), getBeautyShaderPath("59512de5995b6d33bbc104cbcf1dec8f"), true);
    }

    public void drawBlur(int inputTextureId, float widthOffset, float heightOffset) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", inputTextureId, 0);
        setUniform("texBlurWidthOffset", "1f", widthOffset);
        setUniform("texBlurHeightOffset", "1f", heightOffset);
        super.draw();
    }
}
