/*
 * Performs a separable Gaussian blur with one BlurPass. apply() computes normalized weights for
 * taps 0..radius. It then blurs horizontally from sourceTexture into outputTexture and vertically
 * from outputTexture into tempTexture, both under a framebuffer that is created and deleted per
 * call. The final image ends up in tempTexture, and outputTexture holds the intermediate. The
 * weight table and its cache keys are static, so every instance shares them.
 */
package app.makeup;

import app.gl4.Framebuffer;
import app.gl4.Texture;

public class GaussianBlurFilter {
    // Gaussian weights, recomputed only when the radius or sigma changes
    private static int cachedRadius = -1;
    private static float cachedSigma = Float.NaN;
    /**
     * Size 33 matches the count that BlurPass uploads, so radius must be at most 32.
     */
    private static final float[] weights = new float[33];
    private final BlurPass passRenderer = new BlurPass();
    public float stepX;
    public float stepY;
    public Texture sourceTexture;
    public Texture tempTexture;
    public Texture outputTexture;
    public int radius;
    public float sigma;

    public void release() {
        passRenderer.release();
    }

    public void apply() {
        int currentRadius = radius;
        if (currentRadius != cachedRadius || sigma != cachedSigma) {
            float sum = 0.0f;
            for (int k = 0; k < currentRadius + 1; k++) {
                // Gaussian density 1/sqrt(2πσ²)·exp(−k²/2σ²) at offset k.
                float weight = (float) ((1.0d / Math.sqrt(Math.pow(6.283185307179586d, 1.0d) * Math.pow(sigma, 2.0d))) * Math.exp((-Math.pow(k, 2.0d)) / (2.0d * Math.pow(sigma, 2.0d))));
                weights[k] = weight;
                if (k == 0) {
                    sum += weight;
                } else {
                    // Taps with k > 0 are counted twice because they are sampled on both sides.
                    // Example with radius 1 and sigma 1: w0≈0.399, w1≈0.242, sum≈0.883, which
                    // normalize to about 0.452 and 0.274.
                    sum = (float) (sum + (((double) weight) * 2.0d));
                }
            }
            for (int k = 0; k < radius + 1; k++) {
                weights[k] = weights[k] / sum;
            }
            cachedRadius = currentRadius;
            cachedSigma = sigma;
        }
        Framebuffer framebuffer = new Framebuffer();
        framebuffer.bind();
        // Horizontal pass
        BlurPass blurPass = passRenderer;
        blurPass.radius = radius;
        blurPass.weights = weights;
        blurPass.inputTexture = sourceTexture;
        blurPass.outputTexture = outputTexture;
        float stepX = this.stepX;
        // A step of zero or less falls back to one texel. For example, a width of 720 gives about
        // 0.00139.
        blurPass.offsetX = stepX > 0.0f ? stepX : 1.0f / ((float) sourceTexture.getWidth());
        this.passRenderer.offsetY = 0.0f;
        this.passRenderer.draw();
        // Vertical pass
        BlurPass blurPass2 = this.passRenderer;
        blurPass2.inputTexture = outputTexture;
        blurPass2.outputTexture = tempTexture;
        blurPass2.offsetX = 0.0f;
        float stepY = this.stepY;
        float offsetY;
        if (stepY > 0.0f) {
            offsetY = stepY;
        } else {
            offsetY = 1.0f / ((float) sourceTexture.getHeight());
        }
        blurPass2.offsetY = offsetY;
        this.passRenderer.draw();
        framebuffer.unbindTarget();
        framebuffer.delete();
    }
}
