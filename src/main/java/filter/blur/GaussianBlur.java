/*
 * Wraps the gaussianblur9 shader pair and draws one blur pass with texel offsets chosen by the
 * caller.
 */
package filter.blur;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class GaussianBlur extends BaseGlFilter {
    public GaussianBlur() {
        super(BaseGlFilter.getBeautyShaderPath("gaussianblur9_vsh.glsl"),
                BaseGlFilter.getBeautyShaderPath("gaussianblur9_fsh.glsl"),
                true);
    }

    public void drawBlur(int texture, float texelWidthOffset, float texelHeightOffset) {
        // GLES20 uniform calls act on the program in use, so it is bound before the texture and
        // the offsets are set.
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", texture, 0);

        setUniform("texelWidthOffset", "1f", texelWidthOffset);
        setUniform("texelHeightOffset", "1f", texelHeightOffset);

        super.draw();
    }
}
