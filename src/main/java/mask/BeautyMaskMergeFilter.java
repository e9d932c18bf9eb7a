/*
 * Combines two mask textures in one shader pass, weighting them by separate auto and manual
 * intensities. An optional three-mask mode is driven by color-channel selector vectors. The vertex
 * shader is inlined, and the fragment shader is loaded by file name.
 */
package mask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class BeautyMaskMergeFilter extends BaseGlFilter {

    public BeautyMaskMergeFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("beauty_mask_merge.fsh"), true);
    }

    public void renderMerge(int maskTexture1, int maskTexture2, float autoRatio, float manualRatio,
                            boolean include3Masks, int ratio3_1, int ratio3_2) {
        GLES20.glUseProgram(programId);
        bindTexture("maskTexture1", maskTexture1, 0);
        bindTexture("maskTexture2", maskTexture2, 1);
        setUniform("autoIntensity", "1f", autoRatio);
        setUniform("manualIntensity", "1f", manualRatio);
        setUniform("useColor", "1f", include3Masks ? 1f : 0f);
        setUniform("color3Ratio1", "4f", getColorVector(ratio3_1));
        setUniform("color3Ratio2", "4f", getColorVector(ratio3_2));
        super.drawWithOptions(true, false);
    }

    //(r, g, b, a), 值都是1 或 0
    protected float[] getColorVector(int ratio3) {
        switch (ratio3) {
            case 1: {
                return new float[]{1, 0, 0, 0};
            }
            case 2: {
                return new float[]{0, 1, 0, 0};
            }
            case 3: {
                return new float[]{0, 0, 1, 0};
            }
            case 0:
                return new float[]{0, 0, 0, 1};
            default:
                return new float[]{1, 0, 0, 0};
        }
    }

    public void renderWithFlags(int maskTexture1, int maskTexture2, float autoRatio, float manualRatio, boolean withThreeMask) {
        // Both selectors get the same channel: with three masks the id 1 selects red, otherwise
        // the id 0 selects alpha.
        int id = withThreeMask ? 1 : 0;
        renderMerge(maskTexture1, maskTexture2, autoRatio, manualRatio, withThreeMask, id, id);
    }
}
