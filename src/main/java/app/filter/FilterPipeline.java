/*
 * Runs a chain of GL filter passes over a texture and returns a new texture of the requested size.
 * Every pass takes a texture from renderTarget with obtain, binds it as the draw target, draws one
 * filter into it, unbinds, and returns it. Intermediate textures are given back with recycle once
 * the last pass that reads them has drawn. setRenderTarget must be called before any render
 * method, because every pass goes through renderTarget. The quality flag chooses between two
 * paths: a 360-pixel-wide path with one multi-scale blur, or a quarter-size path with two chained
 * blurs. It also decides which warp and mask pair initFilters builds.
 */
package app.filter;

import filter.blur.GaussianBlur;
import app.gl4.RenderContext;
import app.gl4.Texture;

public class FilterPipeline {

    private final ScaleFilter scaleFilter;

    private final GaussianBlur blurFilter;

    private final TextureProgram copyFilter;

    private final SoftLightFilter softLightFilter;

    private final MixFilter blendFilter;

    private final TripleBlendFilter tripleBlendFilter;

    /**
     * Built by initFilters only while highQuality is true, so it stays null otherwise.
     * releaseFilters, destroyFilters and updateVertices check it for null before use.
     */
    private HighResWarpFilter highWarpFilter;
    private HighResMaskFilter highMaskFilter;

    /**
     * Built by initFilters only while highQuality is false, and otherwise null. It is null-checked
     * in the same three methods as the high-resolution pair.
     */
    private LowResWarpFilter lowWarpFilter;
    private LowResMaskFilter lowMaskFilter;

    /**
     * Shared texture pool and draw-target binder for all passes. It is null until setRenderTarget
     * is called.
     */
    private RenderContext renderTarget;

    /**
     * Chooses the path that renderLowQuality and renderLowQualityMasked take, and which filter
     * pair initFilters creates.
     */
    private boolean highQuality;

    public FilterPipeline() {
        this(false);
    }

    public FilterPipeline(boolean isHighQuality) {
        this.highQuality = isHighQuality;
        blurFilter = new GaussianBlur();
        scaleFilter = new ScaleFilter();
        copyFilter = new TextureProgram();
        softLightFilter = new SoftLightFilter();
        blendFilter = new MixFilter();
        tripleBlendFilter = new TripleBlendFilter();

        // Creates only the warp and mask pair for the starting quality. The other pair is built if
        // setHighQuality later switches modes.
        initFilters();
    }

    // Separable blur: a vertical pass followed by a horizontal pass.
    private Texture blurPass(Texture sourceTexture, int width, int height) {
        // The blur step is floor(size·8/720)/2 pixels, with a minimum of 1. Height 360 gives
        // floor(4)/2 = 2, while height 90 gives 0.5, which is raised to 1. Dividing by height or
        // width below turns the step into a texture-coordinate offset.
        float halfBlurPixel = Math.max((float) Math.floor((height * 1f * 8) / 720f) / 2f, 1f);
        float halfBlurPixel2 = Math.max((float) Math.floor((width * 1f * 8) / 720f) / 2f, 1f);

        Texture blurredRT = renderTarget.obtain(width, height);
        Texture blurredRT2 = renderTarget.obtain(width, height);

        renderTarget.bindTarget(blurredRT);
        blurFilter.drawBlur(sourceTexture.getId(), 0, halfBlurPixel / height);
        renderTarget.unbind();

        renderTarget.bindTarget(blurredRT2);
        blurFilter.drawBlur(blurredRT.getId(), halfBlurPixel2 / width, 0);
        renderTarget.unbind();

        // Only the intermediate texture goes back to the pool. The caller owns blurredRT2 and must
        // recycle it.
        renderTarget.recycle(blurredRT);

        return blurredRT2;
    }

    /**
     * Draws the soft-light combination of the two textures, with the given alpha, into a new width
     * x height pool texture owned by the caller.
     */
    private Texture softLightPass(Texture texture1, Texture texture2, int width, int height, float alpha) {
        Texture blurredRT = renderTarget.obtain(width, height);
        renderTarget.bindTarget(blurredRT);
        softLightFilter.setAlpha(alpha);
        softLightFilter.drawSoftLight(texture1.getId(), texture2.getId());
        renderTarget.unbind();
        return blurredRT;
    }

    /**
     * Mixes the two textures into a new pool texture that the caller must give back.
     */
    private Texture blendPass(Texture texture1, Texture texture2, int width, int height) {
        Texture blurredRT = renderTarget.obtain(width, height);
        renderTarget.bindTarget(blurredRT);
        blendFilter.drawMix(texture1.getId(), texture2.getId());
        renderTarget.unbind();
        return blurredRT;
    }

    /**
     * Blurs at half size and recombines at full size. For a 360x640 input, every intermediate is
     * 180x320 and only the final triple blend is 360x640. inputRadius is used only as the
     * soft-light alpha.
     */
    private Texture multiScaleBlur(Texture sourceTexture, int width, int height, float inputRadius) {
        int w = width / 2;
        int h = height / 2;
        Texture texture2 = blurPass(sourceTexture, w, h);
        Texture copyTexture = copyTexture(sourceTexture, w, h);
        Texture texture4 = blurPass(copyTexture, w, h);
        // Each recycle comes right after the last pass that reads that texture. Moving one earlier
        // would return a texture to the pool while a later pass still samples it.
        renderTarget.recycle(copyTexture);
        Texture softLightOutput = softLightPass(texture2, texture4, w, h, inputRadius);
        renderTarget.recycle(texture4);
        Texture texture6 = blendPass(texture2, softLightOutput, w, h);
        // texture2 feeds both the soft-light pass and the blend pass, so it can only be returned
        // after blendPass.
        renderTarget.recycle(texture2);
        Texture texture7 = blurPass(softLightOutput, w, h);
        renderTarget.recycle(softLightOutput);
        Texture texture8 = blurPass(texture6, w, h);
        renderTarget.recycle(texture6);
        // The full-size source is the base layer, and the two half-size blurred layers are drawn
        // at width x height over it.
        Texture tripleBlendOutput = tripleBlendPass(sourceTexture, texture7, texture8, width, height);
        renderTarget.recycle(texture7);
        renderTarget.recycle(texture8);
        return tripleBlendOutput;
    }

    private Texture tripleBlendPass(Texture base, Texture layer1, Texture layer2, int width, int height) {
        Texture blurredRT = renderTarget.obtain(width, height);
        renderTarget.bindTarget(blurredRT);
        tripleBlendFilter.drawTripleBlend(base.getId(), layer1.getId(), layer2.getId());
        renderTarget.unbind();
        return blurredRT;
    }

    /**
     * A filter that already exists is kept, so toggling quality back and forth never builds a
     * second copy. After a switch, both pairs stay alive together.
     */
    private void initFilters() {
        if (highQuality) {
            if (highWarpFilter == null) {
                highWarpFilter = new HighResWarpFilter();
            }
            if (highMaskFilter == null) {
                highMaskFilter = new HighResMaskFilter();
            }
        } else {
            if (lowWarpFilter == null) {
                lowWarpFilter = new LowResWarpFilter();
            }
            if (lowMaskFilter == null) {
                lowMaskFilter = new LowResMaskFilter();
            }
        }
    }

    /**
     * Draws the source resized into a width x height pool texture owned by the caller.
     */
    private Texture scaleTexture(Texture sourceTexture, int width, int height) {
        Texture scaledRT = renderTarget.obtain(width, height);
        renderTarget.bindTarget(scaledRT);
        scaleFilter.drawScaled(sourceTexture.getId(), width, height);
        renderTarget.unbind();
        return scaledRT;
    }

    /**
     * Plain copy at the given size. multiScaleBlur uses it to get a half-size copy of its input.
     */
    private Texture copyTexture(Texture sourceTexture, int width, int height) {
        Texture copyRT = renderTarget.obtain(width, height);
        renderTarget.bindTarget(copyRT);
        copyFilter.drawTexture(sourceTexture.getId());
        renderTarget.unbind();
        return copyRT;
    }

    /**
     * Flips the flag and builds any missing filter pair; the previous mode's filters stay until
     * releaseFilters. Filters built here receive no coordinates from an earlier updateVertices
     * call.
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        initFilters();
    }

    public Texture renderHighQuality(Texture texture, int width, int height, float amount, float threshold) {
        // The scaled copy is always 360 wide, and its height keeps the aspect ratio, rounded up.
        // For example, 1080x1920 gives ceil(360/1080·1920) = 640. width must not be zero.
        int sourceHeight = (int) Math.ceil(360f / width * height);
        Texture scaledTexture = scaleTexture(texture, 360, sourceHeight);
        Texture blurredTexture = multiScaleBlur(scaledTexture, 360, sourceHeight, 0.05f);
        Texture warpedTexture = renderTarget.obtain(width, height);
        renderTarget.bindTarget(warpedTexture);
        // Uses highWarpFilter, which exists only if high quality was on at construction or was set
        // through setHighQuality(true).
        highWarpFilter.drawHighWarp(texture.getId(), scaledTexture.getId(), blurredTexture.getId(), amount, threshold);
        renderTarget.unbind();
        // Both intermediates are released directly rather than recycled; only warpedTexture leaves
        // this method.
        scaledTexture.release();
        blurredTexture.release();
        return warpedTexture;
    }

    public Texture renderHighQualityMasked(Texture texture, int width, int height, Texture maskTexture, Texture maskTexture2) {
        // Same 360-wide, aspect-preserving downscale as renderHighQuality.
        int sourceHeight = (int) Math.ceil(360f / width * height);
        Texture scaledTexture = scaleTexture(texture, 360, sourceHeight);
        Texture blurredTexture = multiScaleBlur(scaledTexture, 360, sourceHeight, 0.05f);
        Texture maskedTexture = renderTarget.obtain(width, height);
        renderTarget.bindTarget(maskedTexture);
        // Needs highMaskFilter, which initFilters creates only while highQuality is true.
        highMaskFilter.drawHighMasked(texture.getId(), scaledTexture.getId(), blurredTexture.getId(), maskTexture.getId(), maskTexture2.getId());
        renderTarget.unbind();
        scaledTexture.release();
        blurredTexture.release();
        return maskedTexture;
    }

    /**
     * Calls releaseProgram on the six shared filters and on whichever warp and mask filters have
     * been built. Filters for a mode that was never active are null and are skipped.
     */
    public void releaseFilters() {
        blurFilter.releaseProgram();
        scaleFilter.releaseProgram();
        copyFilter.releaseProgram();
        softLightFilter.releaseProgram();
        blendFilter.releaseProgram();
        tripleBlendFilter.releaseProgram();

        if (lowWarpFilter != null) {
            lowWarpFilter.releaseProgram();
        }
        if (lowMaskFilter != null) {
            lowMaskFilter.releaseProgram();
        }
        if (highWarpFilter != null) {
            highWarpFilter.releaseProgram();
        }
        if (highMaskFilter != null) {
            highMaskFilter.releaseProgram();
        }
    }

    /**
     * In high quality mode this forwards amount1 and amount2 as amount and threshold.
     */
    public Texture renderLowQuality(Texture texture, int width, int height, float amount1, float amount2) {

        if (highQuality) {
            return renderHighQuality(texture, width, height, amount1, amount2);
        }

        // Builds a quarter-size working copy: 1080x1920 becomes 270x480, and multiScaleBlur works
        // at 135x240 inside it. Integer division truncates, so sizes under 4 give zero.
        int scaledWidth = width / 4;
        int scaledHeight = height / 4;
        Texture scaledTexture = scaleTexture(texture, scaledWidth, scaledHeight);
        Texture blurredTexture = multiScaleBlur(scaledTexture, scaledWidth, scaledHeight, 1f / 100f); // 0.01
        // The second blur takes the first blur's output. The warp therefore samples three levels:
        // the scaled copy, the once-blurred copy and the twice-blurred copy.
        Texture blurredTexture2 = multiScaleBlur(blurredTexture, scaledWidth, scaledHeight, 1f / 100f); // 0.01
        Texture warpedTexture = renderTarget.obtain(width, height);
        renderTarget.bindTarget(warpedTexture);
        lowWarpFilter.drawLowWarp(texture.getId(), scaledTexture.getId(), blurredTexture.getId(), blurredTexture2.getId(), amount1, amount2);
        renderTarget.unbind();
        // All three intermediates are returned only after the warp pass has sampled them.
        renderTarget.recycle(scaledTexture);
        renderTarget.recycle(blurredTexture);
        renderTarget.recycle(blurredTexture2);
        return warpedTexture;
    }

    public Texture renderLowQualityMasked(Texture texture, int width, int height, Texture maskTexture, Texture maskTexture2) {
        if (highQuality) {
            return renderHighQualityMasked(texture, width, height, maskTexture, maskTexture2);
        }

        // Same quarter-size working copy and two chained blurs as renderLowQuality.
        int scaledWidth = width / 4;
        int scaledHeight = height / 4;
        Texture scaledTexture = scaleTexture(texture, scaledWidth, scaledHeight);
        Texture blurredTexture = multiScaleBlur(scaledTexture, scaledWidth, scaledHeight, 0.01f);
        Texture blurredTexture2 = multiScaleBlur(blurredTexture, scaledWidth, scaledHeight, 0.01f);
        Texture maskedTexture = renderTarget.obtain(width, height);
        renderTarget.bindTarget(maskedTexture);
        lowMaskFilter.drawLowMasked(texture.getId(), scaledTexture.getId(), blurredTexture.getId(), blurredTexture2.getId(), maskTexture.getId(), maskTexture2.getId());
        renderTarget.unbind();
        renderTarget.recycle(scaledTexture);
        renderTarget.recycle(blurredTexture);
        renderTarget.recycle(blurredTexture2);
        return maskedTexture;
    }

    /**
     * Calls resetCoords on the same set of filters that releaseFilters covers, skipping any that
     * were never built.
     */
    public void destroyFilters() {
        blurFilter.resetCoords();
        scaleFilter.resetCoords();
        copyFilter.resetCoords();
        softLightFilter.resetCoords();
        blendFilter.resetCoords();
        tripleBlendFilter.resetCoords();

        if (lowWarpFilter != null) {
            lowWarpFilter.resetCoords();
        }

        if (lowMaskFilter != null) {
            lowMaskFilter.resetCoords();
        }

        if (highWarpFilter != null) {
            highWarpFilter.resetCoords();
        }

        if (highMaskFilter != null) {
            highMaskFilter.resetCoords();
        }
    }

    /**
     * Must be called before any render method, because every pass obtains and binds its textures
     * through this context.
     */
    public void setRenderTarget(RenderContext renderTarget) {
        this.renderTarget = renderTarget;
    }

    /**
     * Pushes the same coordinate arrays to every filter built so far. A filter pair created
     * afterwards by setHighQuality gets none until this is called again.
     */
    public void updateVertices(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
        scaleFilter.setCoords(vertexCoords, textureCoords);
        copyFilter.setCoords(vertexCoords, textureCoords);
        softLightFilter.setCoords(vertexCoords, textureCoords);
        blendFilter.setCoords(vertexCoords, textureCoords);
        tripleBlendFilter.setCoords(vertexCoords, textureCoords);

        if (lowWarpFilter != null) {
            lowWarpFilter.setCoords(vertexCoords, textureCoords);
        }

        if (lowMaskFilter != null) {
            lowMaskFilter.setCoords(vertexCoords, textureCoords);
        }

        if (highWarpFilter != null) {
            highWarpFilter.setCoords(vertexCoords, textureCoords);
        }

        if (highMaskFilter != null) {
            highMaskFilter.setCoords(vertexCoords, textureCoords);
        }
    }
}
