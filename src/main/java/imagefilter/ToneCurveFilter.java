/*
 * Applies a tone curve to an image alongside a blurred copy, sending the curve's control points
 * and tangents to the shader as uniform arrays. processFrame first renders a DirectionalBlurFilter
 * pass at full input size into a FrameBuffer. applyCurve then blends the control y values between
 * identity and targetYs by intensity, recomputes monotone cubic tangents in computeSpline, and
 * draws. xCoords, yCoords and tangents persist between calls, so an intensity below 0.5 reuses
 * whatever curve they last held.
 */
package imagefilter;

import android.opengl.GLES20;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class ToneCurveFilter extends BaseShaderFilter
{
    /**
     * Control x positions on a 0..255 scale; applyCurve overwrites yCoords on each non-negative
     * pass.
     */
    private float[] xCoords = new float[]{0.0f, 1.0f, 2.0f, 10.0f, 92.0f, 220.0f, 255.0f};
    private float[] yCoords = new float[]{0.0f, 1.0f, 5.0f, 10.0f, 92.0f, 220.0f, 255.0f};
    /**
     * The y values the curve reaches at full intensity; e.g. x = 92 maps to 200.
     */
    private float[] targetYs = new float[]{0.0f, 1.0f, 5.0f, 10.0f, 200.0f, 235.0f, 255.0f};
    private float[] tangents = new float[]{1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};

    private int textureId = -1;
    private DirectionalBlurFilter blurStage;

    public ToneCurveFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820601));
    }

    /**
     * Builds Fritsch–Carlson monotone cubic tangents for the points (xs, ys). xs must be strictly
     * increasing.
     */
    private void computeSpline(float[] xs, float[] ys) {
        int length = xs.length;
        float[] deltas = new float[length];
        float[] slopes = new float[length];
        for (int i = 0; i < length - 1; i++) {
            slopes[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]);
            if (i > 0) {
                // Each interior tangent averages the secant slopes on either side; e.g. slopes of
                // 1 and 3 give 2.
                deltas[i] = (slopes[i - 1] + slopes[i]) / 2.0f;
            }
        }
        // Each end tangent copies the one secant slope next to it.
        deltas[0] = slopes[0];

        deltas[length - 1] = slopes[length - 2];

        int k = 0;

        int[] keyIndices = new int[length];
        for (int i = 0; i < length - 1; i++) {
            // An exactly flat segment gets zero tangents at both ends, so the curve stays flat
            // across it.
            if (slopes[i] == 0.0f) {
                keyIndices[k++] = i;
            }
        }

        for (int i = 0; i < k; i++) {
            deltas[keyIndices[i] + 1] = 0.0f;
            deltas[keyIndices[i]] = 0.0f;
        }

        float[] alpha = new float[length];
        float[] beta = new float[length];
        float[] magnitudeSq = new float[length];
        float[] tau = new float[length];

        for (int i = 0; i < length - 1; i++) {
            // alpha and beta are the two end tangents expressed relative to the segment's secant
            // slope.
            alpha[i] = deltas[i] / slopes[i];
            beta[i] = deltas[i + 1] / slopes[i];

            magnitudeSq[i] = (float) Math.pow(alpha[i], 2.0) + (float) Math.pow(beta[i], 2.0);
            tau[i] = 3.0f / (float) Math.sqrt(magnitudeSq[i]);
        }

        int t = 0;

        for (int i = 0; i < length - 1; i++) {
            // When alpha² + beta² exceeds 9, both tangents are scaled by tau = 3 / sqrt of that
            // sum to keep the segment monotone. E.g. alpha = beta = 3 gives 18, tau ≈ 0.707, and
            // both tangents become about 2.12 times the slope.
            if (magnitudeSq[i] > 9.0f) {
                keyIndices[t++] = i;
            }
        }

        for (int i = 0; i < t; i++) {
            deltas[keyIndices[i]] = tau[keyIndices[i]] * alpha[keyIndices[i]] * slopes[keyIndices[i]];
            deltas[keyIndices[i] + 1] = tau[keyIndices[i]] * beta[keyIndices[i]] * slopes[keyIndices[i]];
        }

        // The arrays are stored by reference, so yCoords and the passed-in array are the same
        // object.
        this.xCoords = xs;
        this.yCoords = ys;
        this.tangents = deltas;
    }

    /**
     * Renders a blur of radius 0.5 from the source into the shared frame buffer at full input size
     * and returns its texture id. The blur filter is created once and reused.
     */
    private int createBlurTexture(int texture) {
        if (resource == null){
            resource = new FrameBuffer();
        }
        if (blurStage == null) {
            blurStage = new DirectionalBlurFilter();
        }
        resource.bind(inputWidth, inputHeight);
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
        this.blurStage.renderPass(texture, 0.5f);

        resource.unbind();
        return resource.getTextureId();
    }

    public void applyCurve(int textureId, float intensity) {
        if (this.textureId == -1) {
            this.textureId = createBlurTexture(textureId);
        }
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", this.textureId, 1);

        // Maps 0..1 to -1..1. At 0.75 the value is 0.5, so x = 92 gets y = 92 + (200 - 92) * 0.5 =
        // 146.
        float snappedIntensity = (intensity - 0.5f) * 2.0f;
        setUniform("intensity", "1f", snappedIntensity);
        // Only a non-negative value rebuilds the curve. Below 0.5 the arrays keep their previous
        // contents, while the shader still receives the negative intensity.
        if (snappedIntensity >= 0.0f) {
            for (int i = 0; i < yCoords.length; i++) {
                this.yCoords[i] = this.xCoords[i] + ((this.targetYs[i] - this.xCoords[i]) * snappedIntensity);
            }

            computeSpline(this.xCoords, this.yCoords);
        }

        setUniform("xs", "1fv", this.xCoords);
        setUniform("ys", "1fv", this.yCoords);
        setUniform("ms", "1fv", this.tangents);

        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            // Unlike BloomFilter and SharpenFilter, this rebuilds the blur texture on every frame,
            // so applyCurve's lazy branch never runs from here.
            textureId = createBlurTexture(texture.getId());
            Texture outputTexture = context.obtainCompact(this.inputWidth, this.inputHeight);
            context.bindTarget(outputTexture);
            applyCurve(texture.getId(), intensity);
            context.unbind();
            return outputTexture;
        } catch (Exception e) {
            return texture.retain();
        }
    }
}
