/*
 * Produces a glow in four render passes on textures taken from a RenderContext. TwoParamFilter
 * draws the source into a texture shrunk by the radius, and GaussianBlurFilter blurs that twice. A
 * default KernelHolder then draws the source at full size, and GlowBlendFilter draws the blurred
 * result with that full-size copy as its second texture into the output. setSize and setRadius
 * must be called before render, and the other setters forward to the sub-filters. render releases
 * each intermediate texture, and the caller owns the one it returns.
 */
package filter2;

import app.gl6.GlUtil;
import android.graphics.Color;
import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.kernel.KernelHolder;
import app.sticker.layout.BaseGlFilter;

public class GlowFilter extends BaseGlFilter {
    private boolean enabled;
    private TwoParamFilter dualParamFilter;
    private GlowBlendFilter glowBlendFilter;
    private GaussianBlurFilter gaussianBlurFilter;

    private float radius;

    private final float decay;
    private final int passCount;
    private int scaledWidth;
    private int scaledHeight;
    private KernelHolder outputFilter;
    private float sigma;

    public float width;
    public float height;

    /**
     * Lookup tables indexed by the radius band that computeScale picks, with four entries each.
     */
    private static final float[] scaleFactors = new float[]{2.0f, 4.5f, 8.0f, 15.5f};
    private static final float[] thresholds = new float[]{1.0f, 2.0f, 3.0f, 4.0f};
    private static final int[] sampleCounts = new int[]{15, 15, 15, 15};
    private static final float[] offsetBases = new float[]{3.0f, 4.0f, 5.0f, 6.0f};
    private static final float[] offsetSteps = new float[]{3.0f, 4.0f, 5.0f, 5.0f};

    public GlowFilter() {
        this.decay = 0.9f;
        this.passCount = 2;
        this.enabled = false;
        this.dualParamFilter = new TwoParamFilter();
        this.glowBlendFilter = new GlowBlendFilter();
        this.gaussianBlurFilter = new GaussianBlurFilter();
        this.outputFilter = new KernelHolder();
    }

    private void clear() {
        clearWithColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    private void clearWithColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Picks the highest band whose threshold is below radius, or band 0 if none is. It then
     * derives a downscale factor kept between 0.5 and half the shorter side, plus the scaled size
     * and sigma. Example: 1000x800 at radius 2.5 picks band 1, so the factor is 1000 * 4.5 * 0.001
     * = 4.5, the size is 222x178 and sigma is 4 + 0.5 * 4 = 6.
     */
    private void computeScale() {
        int idx = 0;
        for (int i = 3; i >= 0; i--) {
            if (thresholds[i] < radius) {
                idx = i;
                break;
            }
        }
        float scaleVal = Math.max(Math.min(
                (Math.max(width, height) * scaleFactors[idx]) * 0.001f,
                Math.min(width, height) * 0.5f), 0.5f);
        scaledWidth = Math.round(width / scaleVal);
        scaledHeight = Math.round(height / scaleVal);
        sigma = offsetBases[idx] + ((radius - thresholds[idx]) * offsetSteps[idx]);
    }

    public void setGlowPower(float power) {
        this.glowBlendFilter.setPower(power);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setBlurTa(float blurTa) {
        this.dualParamFilter.setTa(blurTa);
    }

    public void setBlurTi(float blurTi) {
        this.dualParamFilter.setTi(blurTi);
    }

    public void destroy() {
        // outputFilter serves as the marker: every sub-filter is destroyed and nulled together, so
        // a second call does nothing.
        if (this.outputFilter != null) {
            this.dualParamFilter.destroy();
            this.dualParamFilter = null;
            this.glowBlendFilter.destroy();
            this.glowBlendFilter = null;
            this.gaussianBlurFilter.destroy();
            this.gaussianBlurFilter = null;
            this.outputFilter.destroy();
            this.outputFilter = null;
        }
    }

    @Override
    public void release() {
        super.release();
        destroy();
    }

    public void initFilters() {
        dualParamFilter.init();
        glowBlendFilter.init();
        gaussianBlurFilter.initialize();
        outputFilter.init();
    }

    public Texture render(int textureId, RenderContext renderContext) {
        // Sub-filters are re-initialized and the scale recomputed from the current size and radius
        // on every call.
        initFilters();
        computeScale();

        // Radius must be nonzero, since the float division by 0 gives Infinity and the cast turns
        // that into Integer.MAX_VALUE; for example 1000 / 2.5 gives 400.
        int width2 = (int) (this.width / this.radius);
        int height2 = (int) (this.height / this.radius);
        Texture dualParamTexture = renderContext.obtainCompact(width2, height2);
        renderContext.bindTarget(dualParamTexture);
        clear();
        this.dualParamFilter.onOutputSizeChanged(width2, height2);
        this.dualParamFilter.onDraw(textureId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
        renderContext.unbind();
        // The radius is floored at 3 and then scaled by decay, so radius 2.5 blurs with 0.9 * 3 =
        // 2.7 in both passes.
        float blurSigma = this.radius;
        if (blurSigma < 3f) {
            blurSigma = 3f;
        }
        Texture blurResult = dualParamTexture;
        // Each pass releases the texture it read from, starting with dualParamTexture, so only the
        // latest blur output stays alive.
        for (int i = 0; i < 2; i++) {
            this.gaussianBlurFilter.setSigma(this.decay * blurSigma);
            Texture texture = this.gaussianBlurFilter.blur(blurResult.getId(), width2, height2, renderContext);
            blurResult.release();
            blurResult = texture;
        }
        int output_width = (int) this.width;
        int output_height = (int) this.height;
        Texture outputTexture = renderContext.obtainCompact(output_width, output_height);
        // Receives the source drawn at full size and becomes the blend's second texture.
        Texture glowBlendResult = renderContext.obtainCompact(output_width, output_height);
        renderContext.bindTarget(glowBlendResult);
        clear();
        this.outputFilter.onOutputSizeChanged(output_width, output_height);
        this.outputFilter.onDraw(textureId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
        renderContext.unbind();

        if (this.enabled) {
            renderContext.bindTarget(outputTexture);
            clear();
            this.glowBlendFilter.onOutputSizeChanged(output_width, output_height);
            this.glowBlendFilter.setSecondTexture(glowBlendResult.getId());
            this.glowBlendFilter.onDraw(blurResult.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            renderContext.unbind();
        } else {
            renderContext.bindTarget(outputTexture);
            clear();
            this.glowBlendFilter.onOutputSizeChanged(output_width, output_height);
            this.glowBlendFilter.setSecondTexture(glowBlendResult.getId());
            this.glowBlendFilter.onDraw(blurResult.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            renderContext.unbind();
        }
        // Only outputTexture survives this method.
        blurResult.release();
        glowBlendResult.release();
        return outputTexture;
    }

    public void setReserveAlpha(int mode) {
        // Mode 0 keeps alpha, and any other value turns it off.
        this.glowBlendFilter.setReserveAlpha(mode == 0);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setGlowColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        this.glowBlendFilter.setColor(Color.parseColor(color));
    }
}
