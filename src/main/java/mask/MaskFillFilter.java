/*
 * Fills an input texture through a mask with a solid ARGB color in one shader pass, passing
 * reverse to the shader as the keepSrc flag.
 */
package mask;

import android.graphics.Color;
import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class MaskFillFilter extends BaseGlFilter {

    public MaskFillFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("mask_fill.fsh"), true);
    }

    public void renderFill(int inputTexture, int maskTexture, int fillColor, boolean reverse) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", inputTexture, 0);
        bindTexture("maskTexture", maskTexture, 1);
        // Channels are scaled from 0..255 to 0..1; for 0x80FF0000 the vector is (1, 0, 0, about
        // 0.502).
        setUniform("fillColor", "4f", new float[]{
                Color.red(fillColor) / 255f,
                Color.green(fillColor) / 255f,
                Color.blue(fillColor) / 255f,
                Color.alpha(fillColor) / 255f
        });
        setUniform("keepSrc", "1f", reverse ? 1f : 0f);
        super.drawWithOptions(true, false);
    }
}
