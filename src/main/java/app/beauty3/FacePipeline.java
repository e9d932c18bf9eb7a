/*
 * Runs a multi-stage retouch on the face rectangle of a frame and merges the result back into the
 * full frame. processFrame crops the region from the source and from a stored input copy, then
 * runs renderFaceEffect: region extraction, blurs, detail and polar passes, skin smoothing, mixing
 * and placement back at full size. It lerps that result and blends it with a mask image scaled by
 * intensity. Filters are created lazily on first use and kept in filters so release can free their
 * programs. setRenderContext, setImageLoader, setRegion and setInputCopy must be called before
 * processFrame.
 */
package app.beauty3;

import kotlin.Unit;

import facemask.BlurFilter;
import facemask.ColorFilter;
import facemask.CropFilter;
import facemask.SharpenFilter;
import facemask.SmoothFilter;
import facemask.WarpFilter;

import app.gl.ShowFilter2;
import app.gl.base.BaseGlFilter;
import app.gl.base.BlendRenderer;
import app.gl4.GlFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.makeup.GaussianBlurFilter;
import app.mask.MaskRenderer;

import android.graphics.RectF;

import filters.BlendFilter;
import filters.CropSkinFilter;
import filters.EvenPhase1Filter;
import filters.ExtractDetailFilter;
import filters.HighContrastFilter;
import filters.OverlayDetailFilter;
import filters.ParseBackFilter;

import java.util.ArrayList;
import java.util.List;

public class FacePipeline {

    private MaskRenderer imageLoader;
    private GlFilter effectGraph;
    private RenderContext renderContext;

    /**
     * Raw list of every lazily created filter. release casts each element to BaseGlFilter, so only
     * such filters may be added.
     */
    private final List filters = new ArrayList<>();
    private GaussianBlurFilter directionalBlur;
    private BlurFilter blurFilter;
    private ShowFilter2 bufferPool = new ShowFilter2();

    private Texture inputCopy;
    private RectF region;
    /**
     * Pixel size of the face region, set by processFrame from the frame size and the region.
     * applyRegion, polarTransform and the blur sizes read it, so they must run after processFrame
     * has set it.
     */
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Reused on each call to hand the region to the crop mask filter as left, top, right, bottom.
     */
    float[] regionBounds = new float[4];
    private CropSkinFilter cropFilter;
    private CropFilter regionMaskFilter;
    private SmoothFilter polarFilter;
    private BlendRenderer maskFilter;
    private BlendFilter composeFilter;
    private SharpenFilter smoothFilter;
    private OverlayDetailFilter mixFilter;
    private WarpFilter faceWarpFilter;
    private ParseBackFilter vignetteFilter;
    private HighContrastFilter blendFilter;
    private EvenPhase1Filter maskBlendFilter;
    private ExtractDetailFilter sharpenFilter;
    private ColorFilter lerpFilter;

    /**
     * Separable blur through the lazily built GlFilter. A vertical pass writes into intermediate
     * with step radius/height, then a horizontal pass writes into output with step radius/width.
     * The blur runs at the width and height given, not at the source's size. intermediate is
     * released before returning, and the caller owns output.
     */
    private Texture gaussianBlur(Texture sourceTexture, int width, int height, float radius) {
        Texture intermediate = renderContext.obtainCompact(width, height);
        Texture output = renderContext.obtainCompact(width, height);
        if (effectGraph == null) {
            effectGraph = new GlFilter("78c56e46c7caacd88e6a8669ae4f6a22", "eae977c859032e3d36a71c920f8e692c");
        }
        renderContext.bindTarget(intermediate);
        // GlFilter.draw takes a Kotlin function, so the lambda casts its argument to FilterScope
        // and returns Unit.INSTANCE.
        effectGraph.draw(given -> {
            GlFilter.FilterScope scope = (GlFilter.FilterScope) given;
            scope.clearFrame();
            scope.getProgramAccess().setTexture("inputImageTexture", 0, sourceTexture);
            scope.getProgramAccess().setVec2("blurStep", 0.0f, radius / height);
            return Unit.INSTANCE;
        });
        renderContext.unbind();
        renderContext.bindTarget(output);
        effectGraph.draw(given -> {
            GlFilter.FilterScope scope = (GlFilter.FilterScope) given;
            scope.clearFrame();
            scope.getProgramAccess().setTexture("inputImageTexture", 0, intermediate);
            scope.getProgramAccess().setVec2("blurStep", radius / width, 0.0f);
            return Unit.INSTANCE;
        });
        renderContext.unbind();
        intermediate.release();
        return output;
    }

    /**
     * Uses the same two-pass order as gaussianBlur, but through BlurFilter with raw texture ids.
     * Radius 0.25 at height 360 gives a vertical step of about 0.000694.
     */
    private Texture blurTwoPass(Texture sourceTexture, float radius, int width, int height) {
        if (this.blurFilter == null) {
            BlurFilter blur = new BlurFilter();
            this.blurFilter = blur;
            this.filters.add(blur);
        }
        Texture intermediate = this.renderContext.obtainCompact(width, height);
        Texture output = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(intermediate);
        this.blurFilter.applyBlur(sourceTexture.getId(), 0.0f, radius / height);
        this.renderContext.unbind();
        this.renderContext.bindTarget(output);
        this.blurFilter.applyBlur(intermediate.getId(), radius / width, 0.0f);
        this.renderContext.unbind();
        intermediate.release();
        return output;
    }

    /**
     * Reads the size from the source, so result matches it. direction is stored as the filter's
     * radius and strength as its sigma, and each step is one texel, for example 1/720 for a
     * 720-wide source. scratch is wired as outputTexture and result as tempTexture; scratch is
     * released and result is returned.
     */
    private Texture blurDirectional(Texture source, int direction, float strength) {
        if (this.directionalBlur == null) {
            this.directionalBlur = new GaussianBlurFilter();
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Texture result = this.renderContext.obtainCompact(width, height);
        Texture scratch = this.renderContext.obtainCompact(width, height);
        GaussianBlurFilter blur = this.directionalBlur;
        blur.sourceTexture = source;
        blur.outputTexture = scratch;
        blur.tempTexture = result;
        blur.radius = direction;
        blur.sigma = strength;
        blur.stepX = 1.0f / width;
        blur.stepY = 1.0f / height;
        blur.apply();
        scratch.release();
        return result;
    }

    public Texture polarTransform(Texture source, float strength, int width, int height) {
        if (this.polarFilter == null) {
            SmoothFilter polar = new SmoothFilter();
            this.polarFilter = polar;
            this.filters.add(polar);
        }
        // Output width is fixed at 360 and the height keeps the aspect ratio: width 540 and height
        // 768 give 360 by 512.
        int outputHeight = (int) ((((float) height) * 360.0f) / ((float) width));
        Texture output = this.renderContext.obtainCompact(360, outputHeight);
        this.renderContext.bindTarget(output);
        // stepX equals 1/720. The second step is scaled by scaledWidth/scaledHeight, so a 540 by
        // 768 region gives about 0.000977.
        float stepX = 0.0013888889f;
        this.polarFilter.apply(source.getId(), stepX, (((float) this.scaledWidth) * stepX) / ((float) this.scaledHeight), strength);
        this.renderContext.unbind();
        return output;
    }

    /**
     * Copies the flipped region into regionBounds and renders the source through the crop mask
     * filter into a texture of the given size.
     */
    public Texture pipeline$applyRegionMask(Texture source, int width, int height) {
        if (this.regionMaskFilter == null) {
            CropFilter mask = new CropFilter();
            this.regionMaskFilter = mask;
            this.filters.add(mask);
        }

        regionBounds[0] = this.region.left;
        regionBounds[1] = this.region.top;
        regionBounds[2] = this.region.right;
        regionBounds[3] = this.region.bottom;
        this.regionMaskFilter.setRect(regionBounds);
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.regionMaskFilter.apply(source.getId());
        this.renderContext.unbind();
        return texture;
    }

    /**
     * Renders the source with rect into a new target of the given size; the caller owns the
     * result.
     */
    public Texture crop(Texture source, RectF rect, int width, int height) {
        if (this.cropFilter == null) {
            CropSkinFilter crop = new CropSkinFilter();
            this.cropFilter = crop;
            this.filters.add(crop);
        }
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.cropFilter.applyCrop(source.getId(), rect);
        this.renderContext.unbind();
        return texture;
    }

    public Texture applyRegion(Texture source) {
        return pipeline$applyRegionMask(source, this.scaledWidth, this.scaledHeight);
    }

    /**
     * Releases the source after cropping it, so callers must pass only textures they own and must
     * not use them again.
     */
    public Texture applyRegionAndRelease(Texture source) {
        Texture texture = applyRegion(source);
        source.release();
        return texture;
    }

    public Texture processFrame(Texture source, Texture maskTexture, int width, int height, float intensity) {
        Texture crop;
        // With no stored input copy, the frame passes through unchanged. retain gives the caller
        // its own reference to release, as on the normal path.
        if (this.inputCopy == null) {
            return source.retain();
        }
        // Region sides are fractions of the frame, and region height is negative after the flip in
        // setRegion, hence the abs. Width 1080 at region width 0.5 gives 540; height 1920 at
        // region height -0.4 gives 768.
        this.scaledWidth = (int) Math.abs(((float) width) * this.region.width());
        int abs = (int) Math.abs(((float) height) * this.region.height());
        this.scaledHeight = abs;
        int faceWidth = this.scaledWidth;
        crop = crop(this.inputCopy, this.region,faceWidth,abs);
        Texture faceEffect = renderFaceEffect(source, maskTexture, crop, width, height);
        crop.release();
        // The lerp runs at a fixed weight of 1.0, so the caller's intensity is applied only in the
        // mask blend below.
        Texture lerp = lerp(source, faceEffect, 1.0f, width, height);
        faceEffect.release();
        Texture maskTexture$encrypted = this.imageLoader.createMask("setf.png", width, height);
        if (this.maskFilter == null) {
            BlendRenderer blend = new BlendRenderer();
            this.maskFilter = blend;
            this.filters.add(blend);
        }
        Texture output = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(output);
        this.maskFilter.blend(source.getId(), lerp.getId(), maskTexture$encrypted.getId(), intensity, 1);
        this.renderContext.unbind();
        lerp.release();
        maskTexture$encrypted.release();
        // The stored input copy is dropped after each frame, so setInputCopy must be called again
        // or the next frame passes through.
        releaseCached();
        return output;
    }

    /**
     * Output size follows the source; the five textures are passed as objects to the blend filter.
     */
    public Texture compose(Texture source, Texture tex1, Texture tex2, Texture tex3, Texture tex4) {
        if (this.composeFilter == null) {
            BlendFilter compose = new BlendFilter();
            this.composeFilter = compose;
            this.filters.add(compose);
        }
        Texture texture = this.renderContext.obtainCompact(source.getWidth(), source.getHeight());
        this.renderContext.bindTarget(texture);
        this.composeFilter.applyTextures(source, tex1, tex2, tex3, tex4);
        this.renderContext.unbind();
        return texture;
    }

    public Texture applyMaskBlend(Texture tex1, Texture tex2, Texture tex3, int width, int height) {
        if (this.maskBlendFilter == null) {
            EvenPhase1Filter maskBlend = new EvenPhase1Filter();
            this.maskBlendFilter = maskBlend;
            this.filters.add(maskBlend);
        }
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.maskBlendFilter.applyTextures(tex1, tex2, tex3);
        this.renderContext.unbind();
        return texture;
    }

    public Texture sharpen(Texture source, Texture overlay, int width, int height) {
        if (this.sharpenFilter == null) {
            ExtractDetailFilter sharpen = new ExtractDetailFilter();
            this.sharpenFilter = sharpen;
            this.filters.add(sharpen);
        }
        // A light blur (1, 0.8) and a heavier one (6, 2.0) of the same source feed the detail
        // filter along with overlay. Both blurs are released once drawn.
        Texture blurred1 = blurDirectional(source, 1, 0.8f);
        Texture blurred2 = blurDirectional(source, 6, 2.0f);
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.sharpenFilter.applyTextures(blurred1, blurred2, overlay);
        this.renderContext.unbind();
        blurred1.release();
        blurred2.release();
        return texture;
    }

    public Texture blendTextures(Texture tex1, Texture tex2, Texture tex3) {
        if (this.blendFilter == null) {
            HighContrastFilter blend = new HighContrastFilter();
            this.blendFilter = blend;
            this.filters.add(blend);
        }
        // Both blurs are taken from tex1 only; tex2 and tex3 go to the filter unblurred.
        Texture blurred1 = blurDirectional(tex1, 2, 1.0f);
        Texture blurred2 = blurDirectional(tex1, 8, 2.6666667f);
        Texture texture = this.renderContext.obtainCompact(tex1.getWidth(), tex1.getHeight());
        this.renderContext.bindTarget(texture);
        this.blendFilter.applyTextureIds(blurred1.getId(), blurred2.getId(), tex2.getId(), tex3.getId());
        this.renderContext.unbind();
        blurred1.release();
        blurred2.release();
        return texture;
    }

    public Texture lerp(Texture tex1, Texture tex2, float intensity, int width, int height) {
        if (this.lerpFilter == null) {
            ColorFilter lerp = new ColorFilter();
            this.lerpFilter = lerp;
            this.filters.add(lerp);
        }
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.lerpFilter.apply(tex1.getId(), tex2.getId(), intensity);
        this.renderContext.unbind();
        return texture;
    }

    public Texture mix(Texture tex1, Texture tex2, int width, int height) {
        if (this.mixFilter == null) {
            OverlayDetailFilter mix = new OverlayDetailFilter();
            this.mixFilter = mix;
            this.filters.add(mix);
        }
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        this.mixFilter.applyOverlay(tex1, tex2, 0.3f);
        this.renderContext.unbind();
        return texture;
    }

    public Texture vignette(Texture source, int width, int height) {
        if (this.vignetteFilter == null) {
            ParseBackFilter vignette = new ParseBackFilter();
            this.vignetteFilter = vignette;
            this.filters.add(vignette);
        }
        Texture texture = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(texture);
        // Places the face result back into a full-size target using the region centre and its
        // absolute size, since the flipped region has a negative height.
        this.vignetteFilter.applyParseBack(source, this.region.centerX(), this.region.centerY(), Math.abs(this.region.width()), Math.abs(this.region.height()));
        this.renderContext.unbind();
        return texture;
    }

    /**
     * Runs at region size. warped comes from applyRegion at scaledWidth by scaledHeight, and the
     * main stage outputs are created at that size until vignette renders at the full width and
     * height. Each intermediate is released right after its last use. The caller owns the result,
     * while source, maskTexture and overlayTexture stay with the caller.
     */
    public Texture renderFaceEffect(Texture source, Texture maskTexture, Texture overlayTexture, int width, int height) {

        Texture warped = extractFaceRegion(source, maskTexture);
        int warpedWidth = warped.getWidth();
        int warpedHeight = warped.getHeight();

        // Mask images are loaded at frame size and cropped to the region; applyRegionAndRelease
        // releases the full-size copies.
        Texture mask3 = this.applyRegionAndRelease(this.imageLoader.createMask("face_3.png", width, height));
        Texture filterTex = this.applyRegionAndRelease(this.imageLoader.createMask("face_4.png", width, height));

        Texture p1Mask = blendTextures(warped, filterTex, overlayTexture);
        Texture p1Blur = blurDirectional(p1Mask, 2, 1.0f);

        // Blurred at 512 wide with the region's aspect ratio: a 540 by 768 region gives 512 by
        // 728.
        Texture p1Smooth = gaussianBlur(warped, 512, Math.round(((float) this.scaledHeight) * 512.0f / ((float) this.scaledWidth)), 1.0f);
        Texture p1Combined = applyMaskBlend(warped, p1Smooth, p1Blur, warpedWidth, warpedHeight);
        warped.release();
        p1Mask.release();
        p1Blur.release();
        p1Smooth.release();

        Texture p2Sharpen = sharpen(p1Combined, mask3, warpedWidth, warpedHeight);

        // polar2 is computed from polar1 rather than from p1Combined.
        Texture polar1 = polarTransform(p1Combined, 60.0f, warpedWidth, warpedHeight);
        Texture polar2 = polarTransform(polar1, 10.0f, warpedWidth, warpedHeight);

        Texture p2Mask = compose(p1Combined, polar1, polar2, mask3, overlayTexture);
        p1Combined.release();
        polar1.release();
        polar2.release();
        mask3.release();

        Texture p2Smooth = smoothSkin(p2Mask, filterTex, warpedWidth, warpedHeight);
        filterTex.release();
        p2Mask.release();

        Texture faceMixed = mix(p2Smooth, p2Sharpen, warpedWidth, warpedHeight);
        p2Sharpen.release();
        p2Smooth.release();

        Texture finalResult = vignette(faceMixed, width, height);
        faceMixed.release();

        return finalResult;
    }

    /**
     * Frees the stored input copy and every program in filters, then the directional blur, buffer
     * pool and effect graph. Those three are nulled so later calls skip them.
     */
    public void release() {
        releaseCached();
        for (BaseGlFilter filter : (List<BaseGlFilter>) this.filters) {
            filter.releaseProgram();
        }
        GaussianBlurFilter blur = this.directionalBlur;
        if (blur != null) {
            blur.release();
            this.directionalBlur = null;
        }
        ShowFilter2 buffer = this.bufferPool;
        if (buffer != null) {
            buffer.release();
            this.bufferPool = null;
        }
        GlFilter graph = this.effectGraph;
        if (graph != null) {
            graph.release();
            this.effectGraph = null;
        }
    }

    public void releaseCached() {
        if (this.inputCopy != null) {
            this.inputCopy.release();
            this.inputCopy = null;
        }
    }

    public void setImageLoader(MaskRenderer loader) {
        this.imageLoader = loader;
    }

    /**
     * For example, top 0.2 and bottom 0.6 become 0.8 and 0.4, giving a region height of -0.4.
     */
    public void setRegion(RectF rectF) {
        // Flip the vertical coordinates
        this.region = new RectF(rectF.left, 1.0f - rectF.top, rectF.right, 1.0f - rectF.bottom);
    }

    public void setRenderContext(RenderContext context) {
        this.renderContext = context;
    }

    /**
     * Keeps its own retained reference, which processFrame releases at the end of the frame.
     */
    public void setInputCopy(Texture input) {
        this.inputCopy = input.retain();
    }

    /**
     * Blurs the source twice in a chain at a fixed 360 by 360, the second blur reading the first's
     * output. It then combines the source, both blurs and the mask at the requested size.
     */
    public Texture smoothSkin(Texture source, Texture mask, int width, int height) {
        if (this.smoothFilter == null) {
            SharpenFilter engine = new SharpenFilter();
            this.smoothFilter = engine;
            this.filters.add(engine);
        }

        Texture intermediate0 = blurTwoPass(source, 0.25f, 360, 360);
        Texture blurred1 = blurTwoPass(intermediate0, 0.5f, 360, 360);

        Texture output = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(output);
        this.smoothFilter.apply(source.getId(), intermediate0.getId(), blurred1.getId(), mask.getId());
        this.renderContext.unbind();

        intermediate0.release();
        blurred1.release();
        return output;
    }

    /**
     * Crops the source to the region and blurs that crop at 512 wide with the region's aspect. It
     * blurs the secondary texture at 320 by 320, then combines all three at the cropped size.
     */
    public Texture extractFaceRegion(Texture source, Texture secondaryTexture) {
        if (this.faceWarpFilter == null) {
            WarpFilter warp = new WarpFilter();
            this.faceWarpFilter = warp;
            this.filters.add(warp);
        }
        Texture croppedSource = applyRegion(source);
        int croppedWidth = croppedSource.getWidth();
        int croppedHeight = croppedSource.getHeight();

        Texture blurredSmall = gaussianBlur(croppedSource, 512, Math.round(((float) this.scaledHeight) * 512.0f / ((float) this.scaledWidth)), 1.0f);
        Texture blurredSecondary = gaussianBlur(secondaryTexture, 320, 320, 1.0f);

        Texture output = this.renderContext.obtainCompact(croppedWidth, croppedHeight);
        this.renderContext.bindTarget(output);
        this.faceWarpFilter.apply(croppedSource.getId(), blurredSmall.getId(), blurredSecondary.getId());
        this.renderContext.unbind();

        croppedSource.release();
        blurredSmall.release();
        blurredSecondary.release();
        return output;
    }
}
