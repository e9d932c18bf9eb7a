/*
 * Builds and drives a multi-stage filter graph over an input texture. The constructor calls
 * buildGraph, which applies the current preset to EffectParams and wires the filters into a
 * FilterChain. resize then gives every stage a frame size, partly derived from EffectParams, and
 * render feeds in the texture and runs the chain each frame. The setters change the preset, tint,
 * threshold, level and per-frame jitter between frames, and because the preset table is static,
 * all renderers share it.
 */
package app.filter4;

import app.gl9.FrameRect;

import effect.kira.BufferFilter;
import effect.kira.ColorMatrixFilter;
import effect.kira.ColorMeltaRa;
import effect.kira.GammaFilter;
import effect.kira.GaussianBlurFilter;
import effect.kira.GrayScaleFilter;
import effect.kira.HarrisonFilter;
import effect.kira.KawaseBlurFilter;
import effect.kira.LanczosFilter;
import effect.kira.MotionBlurFilter;
import effect.kira.MultiplyFilter;
import effect.kira.ScreenBlendFilter;
import effect.kira.SharpenFilter;
import effect.kira.XYDerivativeFilter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.util7.DensityUtil;

public class EffectRenderer {
    /**
     * First argument to setMotion for the two eight-filter ring groups in resize; the three-filter
     * groups use 0.4 instead.
     */
    private final float FEEDBACK = 1F;

    private int styleIdx = 1;

    private GaussianBlurFilter highlightLayer;
    private GaussianBlurFilter shadowLayer;
    private MultiplyFilter glowFilter;
    private KawaseBlurFilter sparkleFilter;
    private HarrisonFilter blurFilter;
    private XYDerivativeFilter colorFilter;
    private GrayScaleFilter baseFilter;
    private GammaFilter gradientLayer;
    private ScreenBlendFilter grainFilter;
    private ColorMatrixFilter sharpenFilter;
    private ColorMeltaRa tintFilter;
    private SharpenFilter vignetteFilter;
    private LanczosFilter compositeA;
    private LanczosFilter compositeB;
    /**
     * Filled in buildGraph: ringsA and ringsB hold eight MotionBlurFilters each, and ringsC and
     * ringsD hold three each. resize and scaleRings iterate over them.
     */
    private List ringsA;
    private List ringsB;
    private List ringsC;
    private List ringsD;
    private BufferFilter bufferA;
    private BufferFilter bufferB;
    private BufferFilter bufferC;
    private BufferFilter bufferD;
    private float level;
    /**
     * Last nonzero size given to resize and reused by setStyle; both stay 0 until a resize
     * succeeds.
     */
    public int x;
    public int y;
    private boolean animating;
    /**
     * Starts at -1 and is negated on each animated frame, so the jitter alternates sign: +1 on the
     * first animated frame, then -1, and so on.
     */
    private float phase;
    protected FilterChain chain;

    private void scaleRings(final float factor) {
        // Checking ringsA alone is enough because buildGraph creates all four lists together.
        if (ringsA != null) {
            Iterator iterator = ringsA.iterator();

            MotionBlurFilter ring;

            while(iterator.hasNext()) {
                ring = (MotionBlurFilter)iterator.next();
                ring.setRotationFactor(factor);
            }

            iterator = ringsB.iterator();

            while(iterator.hasNext()) {
                ring = (MotionBlurFilter)iterator.next();
                ring.setRotationFactor(factor);
            }

            iterator = ringsC.iterator();

            while(iterator.hasNext()) {
                ring = (MotionBlurFilter)iterator.next();
                ring.setRotationFactor(factor);
            }

            iterator = ringsD.iterator();

            while(iterator.hasNext()) {
                ring = (MotionBlurFilter)iterator.next();
                ring.setRotationFactor(factor);
            }

        }
    }

    private void buildGraph() {
        // Applies this renderer's style to the shared table, so the first resize reads its values.
        EffectParams.applyPreset(this.styleIdx);
        this.baseFilter = new GrayScaleFilter();
        this.colorFilter = new XYDerivativeFilter();
        this.blurFilter = new HarrisonFilter();
        this.glowFilter = new MultiplyFilter();
        this.bufferA = new BufferFilter();
        this.bufferB = new BufferFilter();
        this.bufferC = new BufferFilter();
        this.bufferD = new BufferFilter();
        this.sharpenFilter = new ColorMatrixFilter();
        this.grainFilter = new ScreenBlendFilter();
        this.tintFilter = new ColorMeltaRa();
        this.vignetteFilter = new SharpenFilter();
        this.shadowLayer = new GaussianBlurFilter(1.5F);
        this.highlightLayer = new GaussianBlurFilter(1.5F);
        this.compositeA = new LanczosFilter();
        this.compositeB = new LanczosFilter();
        this.sparkleFilter = new KawaseBlurFilter();
        this.gradientLayer = new GammaFilter();
        // First chain: the base, colour, highlight, shadow and blur filters run in series, and the
        // blur output goes into input 0 of glowFilter. Input 1 of glowFilter takes the raw texture
        // in render.
        this.chain.startChain(this.baseFilter).append(this.colorFilter).append(this.highlightLayer).append(this.shadowLayer).append(this.blurFilter).attach(this.glowFilter, 0);
        // glowFilter feeds compositeB and then compositeA. compositeA heads the four ring chains
        // below, and the visited set in processAll keeps it to one draw per frame.
        this.chain.beginChain(this.glowFilter).append(this.compositeB).append(this.compositeA);
        this.ringsA = new LinkedList();
        this.ringsB = new LinkedList();
        this.ringsC = new LinkedList();
        this.ringsD = new LinkedList();

        FilterChain localFL;
        int j;
        // Two eight-filter chains from compositeA end in inputs 0 and 1 of bufferA. Two chains of
        // sparkleFilter plus three ring filters end in inputs 0 and 1 of bufferB.
        for(localFL = this.chain.beginChain(this.compositeA), j = 0; j < 8; ++j) {
            MotionBlurFilter flowBlurFilter = new MotionBlurFilter();
            localFL = localFL.append(flowBlurFilter);
            this.ringsA.add(flowBlurFilter);
        }

        localFL.attach(this.bufferA, 0);

        for(localFL = this.chain.beginChain(this.compositeA), j = 0; j < 8; ++j) {
            MotionBlurFilter flowBlurFilter = new MotionBlurFilter();
            localFL = localFL.append(flowBlurFilter);
            this.ringsB.add(flowBlurFilter);
        }

        localFL.attach(this.bufferA, 1);
        localFL = this.chain.beginChain(this.compositeA).append(this.sparkleFilter);

        for(j = 0; j < 3; ++j) {
            MotionBlurFilter flowBlurFilter = new MotionBlurFilter();
            localFL = localFL.append(flowBlurFilter);
            this.ringsC.add(flowBlurFilter);
        }

        localFL.attach(this.bufferB, 0);
        localFL = this.chain.beginChain(this.compositeA).append(this.sparkleFilter);

        for(j = 0; j < 3; ++j) {
            MotionBlurFilter flowBlurFilter = new MotionBlurFilter();
            localFL = localFL.append(flowBlurFilter);
            this.ringsD.add(flowBlurFilter);
        }

        localFL.attach(this.bufferB, 1);
        // bufferA, through vignetteFilter, and bufferB merge into bufferC. bufferC then passes
        // through tintFilter into input 1 of bufferD, which setOutput registers as the output
        // node.
        this.chain.beginChain(this.bufferA).append(this.vignetteFilter).attach(this.bufferC, 0);
        this.chain.beginChain(this.bufferB).attach(this.bufferC, 1);
        this.chain.startChain(this.gradientLayer).attach(this.bufferD, 0);
        this.chain.beginChain(this.bufferC).append(this.tintFilter).attach(this.bufferD, 1);
        this.chain.setOutput(this.bufferD);

        this.tintFilter.setOpacity(0.65F);
        this.tintFilter.setColour(new float[]{1.0F, 1.0F, 1.0F}, false);
    }

    public EffectRenderer() {
        this.chain = new FilterChain();
        this.level = 0.0F;
        this.animating = false;
        this.phase = -1.0F;
        this.buildGraph();
    }

    // Builds an RGB tint from a cosine palette of the three input values
    private void applyTint(float[] values, boolean immediate) {
        if (this.tintFilter != null && values != null) {
            // Each channel is v2 * (v1 * 0.63 * (cos((v0 + offset) * 6.28319) - 1) + 1), where
            // 6.28319 is about 2π and the offsets are 0, 2/3 and 1/3. For v0 = 0, v1 = 1, v2 = 1,
            // red is 1 and green and blue are about 0.055. v1 = 0 gives grey at brightness v2, and
            // v1 near 1 can push a channel down to -0.26. The array needs at least 3 elements.
            float red = (float)
                    ((double)values[2] * (
                            (double)values[1] * 0.63 * (
                                    Math.cos(((double)values[0]
                                            + 0.0) * 6.28319) - 1.0)
                                    + 1.0));
            float green = (float)
                    ((double)values[2] * (
                            (double)values[1] * 0.63 * (
                                    Math.cos(((double)values[0]
                                            + 0.6666666666666666) * 6.28319) - 1.0)
                                    + 1.0));
            float blue = (float)
                    ((double)values[2] * (
                            (double)values[1] * 0.63 * (
                                    Math.cos(((double)values[0]
                                            + 0.3333333333333333) * 6.28319) - 1.0)
                                    + 1.0));
            this.tintFilter.setColour(new float[]{red, green, blue}, immediate);
        }

    }

    public void resize(int xx, int yy) {
        // A zero width or height skips the whole resize, which also keeps the integer division by
        // x below from throwing.
        if (baseFilter != null && xx * yy != 0) {
            this.x = xx;
            this.y = yy;
            int dpi = DensityUtil.toRenderSize(DensityUtil.getScreenWidth());
            FrameRect win = new FrameRect();
            win.viewWidth = xx;
            win.viewHeight = yy;
            win.width = xx;
            win.height = yy;
            FrameRect highRes = new FrameRect();
            highRes.viewWidth = win.viewWidth;
            highRes.viewHeight = win.viewHeight;
            // High-res size scales with params[111]. If toRenderSize returns 540, the default of 1
            // gives a width of 270 and style 1's 0.25 gives 432. Height keeps the view's aspect
            // ratio, so 432 becomes 768 for a 1080 by 1920 view.
            double highScale = (double) dpi / (EffectParams.params[111] + 1.0);
            highRes.width = (int) highScale;
            highRes.height = (int) (highScale * win.height / win.width);
            FrameRect lowRes = new FrameRect();
            lowRes.viewWidth = win.viewWidth;
            lowRes.viewHeight = win.viewHeight;
            // Low-res width is render size * params[109] * 4: 540 with the default 0.25, or 810
            // with style 1's 0.375. Height follows y/x with integer division, so 810 gives 1440 on
            // a 1080 by 1920 view.
            float resScale = dpi * EffectParams.params[109];
            lowRes.width = (int) (resScale * 4.0F);
            lowRes.height = lowRes.width * this.y / this.x;
            FrameRect image = new FrameRect();
            image.viewWidth = 1920;
            image.viewHeight = 1080;
            image.width = 1920;
            image.height = 1080;
            // The first chain and glowFilter run at low resolution. The two Gaussian layers share
            // that size, one set non-vertical and one vertical.
            this.baseFilter.setSize(lowRes);
            this.colorFilter.setSize(lowRes);
            this.blurFilter.setSize(lowRes);
            this.shadowLayer.setSize(lowRes);
            this.shadowLayer.setVertical(false);
            this.highlightLayer.setSize(lowRes);
            this.highlightLayer.setVertical(true);
            this.glowFilter.setSize(lowRes);
            // compositeB gets the high-res height but the low-res width. Both composites are then
            // also given the low-res size through the two-int overload.
            FrameRect mixedRes = new FrameRect();
            mixedRes.viewWidth = highRes.viewWidth;
            mixedRes.viewHeight = highRes.viewHeight;
            mixedRes.width = lowRes.width;
            mixedRes.height = highRes.height;
            this.compositeB.setSize(mixedRes);
            this.compositeB.setHorizontal(true);
            this.compositeB.setSize(lowRes.width, lowRes.height);
            this.compositeA.setSize(highRes);
            this.compositeA.setHorizontal(false);
            this.compositeA.setSize(lowRes.width, lowRes.height);
            this.sparkleFilter.setSize(highRes);
            this.bufferA.setSize(win);
            this.bufferB.setSize(win);
            this.grainFilter.setSize(win);
            this.vignetteFilter.setSize(win);
            this.bufferC.setSize(win);
            this.bufferD.setSize(win);
            this.sharpenFilter.setSize(win);
            this.tintFilter.setSize(win);
            this.gradientLayer.setSize(win);
            // Every ring filter runs at high resolution. The eight-filter groups get FEEDBACK as
            // the first setMotion argument and the three-filter groups get 0.4, and each pair is
            // split between 45 and 135.
            Iterator iterator = this.ringsA.iterator();

            MotionBlurFilter f;
            while(iterator.hasNext()) {
                f = (MotionBlurFilter)iterator.next();
                f.setSize(highRes);
                f.setMotion(FEEDBACK, 45.0F);
            }

            iterator = this.ringsB.iterator();

            while(iterator.hasNext()) {
                f = (MotionBlurFilter)iterator.next();
                f.setSize(highRes);
                f.setMotion(FEEDBACK, 135.0F);
            }

            iterator = this.ringsC.iterator();

            while(iterator.hasNext()) {
                f = (MotionBlurFilter)iterator.next();
                f.setSize(highRes);
                f.setMotion(0.4F, 45.0F);
            }

            iterator = this.ringsD.iterator();

            while(iterator.hasNext()) {
                f = (MotionBlurFilter)iterator.next();
                f.setSize(highRes);
                f.setMotion(0.4F, 135.0F);
            }

        }
    }

    public void release() {
        this.chain.releaseAll();
    }

    public int render(int width, int height, int textureId) {

        // Math.random returns a value in [0, 1), so about 80% of frames set the blur strength to 1
        // ± 0.002 and about 90% set the ring rotation to ±0.002; phase decides the sign.
        if (this.animating) {
            // random flicker while animating
            float chance = (float)Math.random();
            this.phase *= -1.0F;

            if (chance > 0.2F) {
                this.blurFilter.setStrength(1.0F + this.phase * 0.002F);
            }

            if (chance > 0.1F) {
                this.scaleRings(this.phase * 0.002F);
            }
        }

        // The texture goes into input 0 of the base and gradient filters and into input 1 of
        // glowFilter before the chain runs.
        this.baseFilter.setInputTexture(0, textureId);
        this.gradientLayer.setInputTexture(0, textureId);
        this.glowFilter.setInputTexture(1, textureId);
        // The level passed on is never above 0: 0.3 becomes 0, while -0.5 passes unchanged.
        return this.chain.processAll(0.0F < this.level ? 0.0F :this.level);
    }

    public void setAnimating(boolean enabled) {
        this.animating = enabled;
    }

    public void setColorParams(float[] values) {
        // A null array sets the tint to black at once, because all-zero inputs make every channel
        // 0. The call that follows then does nothing, since applyTint ignores null.
        if (values == null) {
            this.applyTint(new float[3], true);
        }

        this.applyTint(values, false);
    }

    public void setStyle(int style) {
        // Only a new style re-applies the preset and re-sizes. Until the first valid resize, x and
        // y are 0, so that resize is skipped. The table is static, so other renderers see the new
        // preset too.
        if (this.styleIdx != style) {
            this.styleIdx = style;
            EffectParams.applyPreset(style);
            this.resize(this.x, this.y);
        }
    }

    public void setBlurStrength(float strength) {
        if (this.blurFilter != null) {
            // The threshold is half the given strength; for example, 0.8 gives 0.4.
            this.blurFilter.setThreshold(strength * 0.5F);
        }
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
