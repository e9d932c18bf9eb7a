/*
 * Feeds a raw-resource blend shader, run through BaseGlFilter, with three textures, a mask
 * rectangle, a strength and a protect flag, then draws once per call.
 */
package app.mask;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class BlendFilter extends BaseGlFilter {
    public BlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                GlUtil.readShaderFromRaw(R.raw.blend), true);
    }

    /**
     * Binds the three textures to units 0, 1 and 2 in argument order. It passes rect as a
     * four-float uniform and turns invert into 1.0 or 0.0 for the protect uniform before the base
     * draw.
     */
    public void drawMasked(int sourceTex, int maskTex, int blendTex, float mixRatio, float[] rect, boolean invert) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", sourceTex, 0);
        bindTexture("inputImageTexture2", maskTex, 1);
        bindTexture("inputImageTexture3", blendTex, 2);
        setUniform("maskRect", "4f", rect);
        setUniform("strength", "1f", mixRatio);
        setUniform("protect", "1f", invert ? 1.0f : 0.0f);
        super.draw();
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
    }
}
