/*
 * Runs one blur pass on top of BaseGlFilter. The constructor loads the two shader sources through
 * getVariantName, and applyBlur activates the program, binds the input texture to unit 0, sets the
 * horizontal and vertical sample offsets, then draws.
 */
package app.beauty4;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class GlBlurFilter extends BaseGlFilter {
    public GlBlurFilter() {
        super(
                BaseGlFilter.getVariantName(2131820563),
                BaseGlFilter.getVariantName(2131820562),
                true
        );
    }

    public void applyBlur(int textureId, float offsetX, float offsetY) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("texBlurWidthOffset", "1f", offsetX);
        setUniform("texBlurHeightOffset", "1f", offsetY);
        super.draw();
    }
}
