/*
 * Draws a blur whose Gaussian weights are computed on the CPU and passed to the fragment shader as
 * a uniform array. The vertex shader is given inline and the fragment shader is loaded by path.
 * With blurRadius 1, only the first two of the 17 weight slots are filled and the rest stay zero.
 */
package filter.blur;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class WeightedBlurFilter extends BaseGlFilter {

    /**
     * Gives the number of taps on each side of the center; weights has room for a radius up to 16.
     */
    private int blurRadius = 1;

    /**
     * Index 0 holds the center weight, and index i holds the weight for offset i on either side.
     */
    private final float[] weights = new float[17];

    private float sigma = 2.0f;

    public WeightedBlurFilter() {
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                "}",
                getBeautyShaderPath("0d6df224297bce0889fa13c026a7c888"), true);
        computeWeights();
    }

    // Normalized Gaussian weights; every non-center tap is used on both sides
    private void computeWeights() {
        float total = 0;
        for (int i = 0; i < blurRadius + 1; i++) {
            // The 1/sqrt(2πσ²) factor cancels in the normalization below, so only the exp term
            // shapes the result.
            float weight = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(sigma, 2))));
            weights[i] = weight;

            if (i == 0) {
                total += weight;
            } else {
                total += weight * 2.0;
            }
        }

        // With sigma 2 and radius 1, the raw weights 0.1995 and 0.1761 give a total of 0.1995 +
        // 2·0.1761 = 0.5517, normalizing to 0.3617 and 0.3192, which sum to 1 across the three
        // taps.
        for (int i = 0; i < blurRadius + 1; i++) {
            weights[i] = weights[i] / total;
        }
    }

    public void drawBlur(int texture, float texelWidthOffset, float texelHeightOffset) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", texture, 0);

        // Locations are fetched on every draw rather than cached; a missing uniform returns -1,
        // and the matching set is ignored.
        int onseStepLoc = GLES20.glGetUniformLocation(programId, "oneStep");
        GLES20.glUniform2f(onseStepLoc, texelWidthOffset, texelHeightOffset);

        int blurRadiusLoc = GLES20.glGetUniformLocation(programId, "blurRadius");
        GLES20.glUniform1i(blurRadiusLoc, blurRadius);

        int weightsLoc = GLES20.glGetUniformLocation(programId, "weights");
        // All 17 slots are uploaded, including the unused zeros.
        GLES20.glUniform1fv(weightsLoc, 17, weights, 0);

        super.draw();
    }
}
