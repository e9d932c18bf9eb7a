/*
 * For each level, process() keeps a MaskParams record, builds four mask textures and a blurred
 * copy of source, then reads pixels back from the GPU to compute trimmed-mean lightness and
 * saturation statistics inside those masks. The apply methods later look up the record for the
 * most recent level. They pass the masks, source or its blurred copy and the stored statistics to
 * ShadowHighlightFilter or HighlightProgram, rendering into a texture from framebufferPool. The
 * fields source, framebufferPool, imageLoader, renderer and bounds must be set before process().
 * process() must run before the apply methods return anything but the retained input.
 */
package app.beauty.render;

import app.gl.ShowFilter2;

import app.gl.base.EyeTransform;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import app.util6.GeometryUtils;

import app.gl6.FrameBuffer;

import app.gl6.GlUtil;

import app.makeup.GaussianBlurFilter;

import app.gl4.RenderContext;

import app.gl4.Texture;

/**
 * GPU-side helper that measures tone statistics of a source texture inside several mask textures and
 * exposes methods that apply shadow, highlight and contrast adjustments with those statistics.
 */
public class ShadowHighlightProcessor {

    /**
     * Image the masks are sampled against: its alpha selects which pixels are measured. It is
     * blurred for applyHighlights and bound unblurred by applyShadows and applyContrast.
     */
    public Texture source;

    /**
     * Supplies every output and mask texture through obtainCompact, and provides the
     * bindTarget/unbind calls that direct rendering into them.
     */
    public RenderContext framebufferPool;

    /**
     * Looks up mask images by key; each fetched texture is released as soon as it has been copied.
     */
    public TextureCache imageLoader;

    /**
     * Draws a texture id with a matrix into the currently bound target; it is used here with a
     * Y-flip matrix to copy masks.
     */
    public EyeTransform renderer;


    /**
     * Box as x0, y0, x1, y1 in clip-space units from -1 to 1. Both measurements crop a padded
     * region around it, so it must be set before process().
     */
    public float[] bounds;


    /**
     * Raw map from the boxed level to its MaskParams record; records persist across process()
     * calls.
     */
    private final Map settingsByLevel = new HashMap();
    /**
     * HighlightProgram instance used only by applyContrast.
     */
    private final HighlightProgram meltaRa = new HighlightProgram();
    /**
     * Shared by applyHighlights and applyShadows; each call rebinds all of its textures and
     * uniforms.
     */
    private final ShadowHighlightFilter shadowHighlightFilter = new ShadowHighlightFilter();
    private final GaussianBlurFilter blur = new GaussianBlurFilter();
    /**
     * Draws whole textures through the crop coordinates set by updateTexCoords during measurement.
     */
    private final ShowFilter2 quadRenderer = new ShowFilter2();
    /**
     * Offscreen target that is re-bound at each readback size during measurement.
     */
    private final FrameBuffer readbackSurface = new FrameBuffer();
    private Texture blurred;
    /**
     * Level of the latest process() call; the apply methods read only this level's record.
     */
    private int currentLevel = 0;

    /**
     * Fills params.blackPoint with a trimmed mean of HSL lightness over input pixels inside both
     * source (alpha above 1) and the shadow mask (alpha above 1), within a padded crop around
     * bounds. It does nothing without a shadow map, or when a value of zero or more is already
     * stored, so each record is measured once until reset.
     */
    private void measureBlackPoint(Texture input, Texture source, MaskParams params) {
        if (params.shadowMap == null) {
            return;
        }
        if (params.blackPoint >= 0.0F){
            return;
        }
        // lightness histogram of the padded bounds area, limited to the shadow mask
        int w = input.getWidth();
        int h = input.getHeight();
        // The crop pushes y0 up by 52% of the box height, y1 down by 14% and both x edges outward
        // by 24% of the width, all clamped to -1..1.
        float[] box = this.bounds;
        float x0 = box[0];
        float y0 = box[1];
        float x1 = box[2];
        float y1 = box[3];
        float boxWidth = Math.abs(x1 - x0);
        float boxHeight = Math.abs(this.bounds[3] - this.bounds[1]);
        float padX = boxWidth * 0.24F;
        float minX = Math.max(-1.0F, x0 - padX);
        float maxY = Math.min(1.0F, y0 + 0.52F * boxHeight);
        float maxX = Math.min(1.0F, x1 + padX);
        float minY = Math.max(-1.0F, y1 - boxHeight * 0.14F);
        // Maps clip-space edges to texture coordinates with (v + 1) / 2. Example: bounds -0.5,
        // 0.4, 0.5, -0.4 give minX -0.74, maxX 0.74, maxY 0.816 and minY -0.512. That yields left
        // 0.13, right 0.87, top 0.908 and bottom 0.244, a 0.74 by 0.664 crop.
        float left = (minX + 1.0F) / 2.0F;
        float top = (maxY + 1.0F) / 2.0F;
        float right = (maxX + 1.0F) / 2.0F;
        float bottom = (minY + 1.0F) / 2.0F;
        float adjustedWidth = right - left;
        float adjustedHeight = Math.abs(bottom - top);
        // Points the quad's texture coordinates at the crop rectangle; this stays in effect for
        // all three draws below, whatever the viewport size.
        this.quadRenderer.updateTexCoords(new float[]{left, bottom, right, bottom, left, top, right, top});
        // Crop size in input pixels, capped so the shorter side is at most 600. Example: a 1000 by
        // 1500 input and the crop above give 740 by 996, which fitSize turns into 600 by 808.
        int cropW1 = (int) ((float) w * adjustedWidth);
        int cropH1 = (int) ((float) h * adjustedHeight);
        if (Math.min(cropW1, cropH1) > 600) {
            int[] v = this.fitSize(600, cropW1, cropH1);
            cropW1 = v[0];
            cropH1 = v[1];
        }

        // Each readback clears the offscreen surface and draws at exactly this size, so the bytes
        // read back hold only this draw. The indexing below assumes 4 RGBA bytes per pixel in rows
        // of cropW1 pixels.
        this.readbackSurface.bind(cropW1, cropH1);
        GLES20.glViewport(0, 0, cropW1, cropH1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.quadRenderer.draw(input.getId(), null, null);
        ByteBuffer buffer = GlUtil.readPixelBuffer(0, 0, cropW1, cropH1);
        this.readbackSurface.unbind();
        byte[] cropPixels = new byte[buffer.capacity()];
        buffer.get(cropPixels);
        ((Buffer) buffer).clear();
        // The shadow mask is drawn at the same size with the same texture coordinates, so one
        // index addresses the same crop position in cropPixels and sm.
        this.readbackSurface.bind(cropW1, cropH1);
        GLES20.glViewport(0, 0,cropW1, cropH1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.quadRenderer.draw(params.shadowMap.getId(), null, null);
        buffer = GlUtil.readPixelBuffer(0, 0, cropW1, cropH1);
        this.readbackSurface.unbind();
        byte[] sm = new byte[buffer.capacity()];
        buffer.get(sm);
        ((Buffer) buffer).clear();
        // Source is read over the same crop at its own resolution, capped at 320 on the shorter
        // side, and serves as the sampling grid; in the 1000 by 1500 example it becomes 320 by
        // 431.
        int maskW = (int) ((float) source.getWidth() * adjustedWidth);
        int maskH = (int) ((float) source.getHeight() * adjustedHeight);
        if (Math.min(maskW, maskH) > 320) {
            int[] v = this.fitSize(320, maskW, maskH);
            maskW = v[0];
            maskH = v[1];
        }

        this.readbackSurface.bind(maskW, maskH);
        GLES20.glViewport(0, 0, maskW, maskH);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.quadRenderer.draw(source.getId(), null, null);
        buffer = GlUtil.readPixelBuffer(0, 0, maskW, maskH);
        this.readbackSurface.unbind();
        byte[] maskPixels = new byte[buffer.capacity()];
        buffer.get(maskPixels);
        ((Buffer) buffer).clear();

        // Scale factors from the source grid to the crop grid. With 600 by 808 and 320 by 431 both
        // are about 1.875, so source texel (10, 20) reads crop pixel (18, 37).
        float ry = (float) cropH1 / (float) maskH;
        float rx = (float) cropW1 / (float) maskW;

        // One bin per 8-bit lightness level.
        int[] histo = new int[256];

        int total = 0;

        for (int y = 0; y < maskH; ++y) {
            for (int x = 0; x < maskW; ++x) {
                int maskIndex = x * 4 + y * maskW * 4;
                int maskAlpha = maskIndex + 3;
                // Only source texels with alpha above 1 take part; the length check keeps the
                // alpha index inside the readback.
                if (maskAlpha < maskPixels.length && ((int) maskPixels[maskAlpha] & 255) > 1) {
                    // Nearest crop pixel for this source texel, found by truncating the scaled
                    // coordinates.
                    int pixelIndex = (int) ((float) x * rx) * 4 + (int) ((float) y * ry) * cropW1 * 4;
                    int greenIndex = pixelIndex + 1;
                    int blueIndex = pixelIndex + 2;
                    int alphaIndex = pixelIndex + 3;
                    if (pixelIndex < cropPixels.length && greenIndex < cropPixels.length && blueIndex < cropPixels.length) {
                        if (pixelIndex < sm.length && greenIndex < sm.length && blueIndex < sm.length) {
                            float cropR = (float) (cropPixels[pixelIndex] & 255) / 255.0F;
                            float cropG = (float) (cropPixels[greenIndex] & 255) / 255.0F;
                            float cropB = (float) (cropPixels[blueIndex] & 255) / 255.0F;
                            // The shadow mask gates by its alpha channel, whereas measureTones
                            // gates by the mask's colour channels.
                            if ((sm[alphaIndex] & 255) > 1) {
                                // Lightness (max + min) / 2 of the input colour, scaled to a bin
                                // in 0..255; pure red 255, 0, 0 gives 0.5 and bin 127.
                                histo[(int) ((Math.max(cropR, Math.max(cropG, cropB)) +
                                        Math.min(cropR, Math.min(cropG, cropB))) / 2.0F * 255.0F)]++;
                                total++;
                            }
                        } else {
                            Log.e(this.getClass().getSimpleName(), "calculateValue: mask out of bounds");
                        }
                    } else {
                        Log.e(this.getClass().getSimpleName(), "calculateValue: texture out of bounds");
                    }
                }
            }
        }
        // averageLevel drops the lowest five twelfths and the highest twelfth of the counted
        // pixels before averaging.
        params.blackPoint = averageLevel(histo, total);

    }

    /**
     * Builds lightness and saturation histograms of input pixels inside source, split three ways
     * by the red, green and blue channels of one mask, and stores their trimmed means. With
     * useModernMetric true the mask is highlightMap and results go to the plain fields. With false
     * the mask is midtoneMap and results go to the alt fields. These pairings match the masks that
     * applyHighlights and applyShadows bind.
     */
    private void measureTones(Texture input, Texture source, MaskParams params, boolean useModernMetric) {
        Texture mask;
        if (useModernMetric) {
            mask = params.highlightMap;
        } else {
            mask = params.midtoneMap;
        }
        if (mask == null) {
            return;
        }

        // Work is skipped unless at least one of the six targeted values still holds the -1
        // sentinel; all six are then recomputed together.
        boolean needsModernMetrics = useModernMetric && (
                params.shadowLevel < 0.0F ||
                        params.shadowHue < 0.0F ||
                        params.highlightLevel < 0.0F ||
                        params.highlightHue < 0.0F ||
                        params.midLevel < 0.0F ||
                        params.midHue < 0.0F
        );

        boolean needsAlternateMetrics = !useModernMetric && (
                params.altShadowLevel < 0.0F ||
                        params.altShadowHue < 0.0F ||
                        params.altHighlightLevel < 0.0F ||
                        params.altHighlightHue < 0.0F ||
                        params.altMidLevel < 0.0F ||
                        params.altMidHue < 0.0F
        );

        if (!needsModernMetrics && !needsAlternateMetrics) {
            return;
        }

        // The crop rectangle, readback sizes and sampling grid are computed exactly as in
        // measureBlackPoint, so both measurements see the same pixels.
        int w = input.getWidth();
        int h = input.getHeight();
        float[] box = this.bounds;
        float x0 = box[0];
        float y0 = box[1];
        float x1 = box[2];
        float y1 = box[3];

        float boxWidth = Math.abs(x1 - x0);
        float boxHeight = Math.abs(this.bounds[3] - this.bounds[1]);
        float padX = boxWidth * 0.24F;
        float minX = Math.max(-1.0F, x0 - padX);
        float maxY = Math.min(1.0F, y0 + 0.52F * boxHeight);
        float maxX = Math.min(1.0F, x1 + padX);
        float minY = Math.max(-1.0F, y1 - boxHeight * 0.14F);
        float left = (minX + 1.0F) / 2.0F;
        float top = (maxY + 1.0F) / 2.0F;
        float right = (maxX + 1.0F) / 2.0F;
        float bottom = (minY + 1.0F) / 2.0F;
        float uWidth = right - left;
        float uHeight = Math.abs(bottom - top);
        this.quadRenderer.updateTexCoords(new float[]{left, bottom, right, bottom, left, top, right, top});
        int cropW1 = (int) ((float) w * uWidth);
        int cropH1 = (int) ((float) h * uHeight);
        if (Math.min(cropW1, cropH1) > 600) {
            int[] v = this.fitSize(600, cropW1, cropH1);
            cropW1 = v[0];
            cropH1 = v[1];
        }

        this.readbackSurface.bind(cropW1, cropH1);
        GLES20.glViewport(0, 0, cropW1, cropH1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.quadRenderer.draw(input.getId(), null, null);
        ByteBuffer croppedInputBuffer = GlUtil.readPixelBuffer(0, 0, cropW1, cropH1);
        this.readbackSurface.unbind();
        byte[] cropPixels = new byte[croppedInputBuffer.capacity()];
        croppedInputBuffer.get(cropPixels);
        ((Buffer) croppedInputBuffer).clear();
        this.readbackSurface.bind(cropW1, cropH1);
        GLES20.glViewport(0, 0, cropW1, cropH1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The tone mask is read at crop size, aligned pixel for pixel with cropPixels; here its
        // colour channels are used, not alpha.
        this.quadRenderer.draw(mask.getId(), null, null);
        croppedInputBuffer = GlUtil.readPixelBuffer(0, 0, cropW1, cropH1);
        this.readbackSurface.unbind();

        byte[] maskPixels = new byte[croppedInputBuffer.capacity()];
        croppedInputBuffer.get(maskPixels);
        ((Buffer) croppedInputBuffer).clear();
        int maskW = (int) ((float) source.getWidth() * uWidth);
        int maskH = (int) ((float) source.getHeight() * uHeight);
        if (Math.min(maskW, maskH) > 320) {
            int[] v = this.fitSize(320, maskW, maskH);
            maskW = v[0];
            maskH = v[1];
        }

        this.readbackSurface.bind(maskW, maskH);
        GLES20.glViewport(0, 0, maskW, maskH);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.quadRenderer.draw(source.getId(), null, null);
        croppedInputBuffer = GlUtil.readPixelBuffer(0, 0, maskW, maskH);
        this.readbackSurface.unbind();
        byte[] maskTexelBytes = new byte[croppedInputBuffer.capacity()];
        croppedInputBuffer.get(maskTexelBytes);
        ((Buffer) croppedInputBuffer).clear();

        // Each region has paired histograms: *_hist counts lightness bins and *_hues counts HSL
        // saturation bins, so the fields named Hue end up holding saturation averages.
        int[] shadow_hist = new int[256];
        int[] highlight_hist = new int[256];
        int[] middle_hist = new int[256];
        int[] shadow_hues = new int[256];
        int[] highlight_hues = new int[256];
        int[] middle_hues = new int[256];


        int shadow_pcount = 0;
        int highlight_pcount = 0;
        int middle_pcount = 0;
        float rx = (float) cropW1 / (float) maskW;
        float ry = (float) cropH1 / (float) maskH;

        for (int y = 0; y < maskH; ++y) {
            for (int x = 0; x < maskW; ++x) {
                int maskIndex = x * 4 + y * maskW * 4;
                int maskAlpha = maskIndex + 3;
                // As in measureBlackPoint, source alpha above 1 decides which crop pixels are
                // sampled.
                if (maskAlpha < maskTexelBytes.length && (maskTexelBytes[maskAlpha] & 255) > 1) {
                    int px = (int) ((float) x * rx);
                    int py = (int) ((float) y * ry);
                    int pixelIndex = px * 4 + py * cropW1 * 4;
                    int greenIndex = pixelIndex + 1;
                    int blueIndex = pixelIndex + 2;
                    if (pixelIndex < cropPixels.length && greenIndex < cropPixels.length && blueIndex < cropPixels.length) {
                        if (pixelIndex < maskPixels.length && greenIndex < maskPixels.length && blueIndex < maskPixels.length) {
                            float red_cropped = (float) (cropPixels[pixelIndex] & 255) / 255.0F;
                            float green_cropped = (float) (cropPixels[greenIndex] & 255) / 255.0F;
                            float blue_cropped = (float) (cropPixels[blueIndex] & 255) / 255.0F;
                            int red_mask = maskPixels[pixelIndex] & 255;
                            int green_mask = maskPixels[greenIndex] & 255;
                            int blue_mask = maskPixels[blueIndex] & 255;
                            float maxValue = Math.max(red_cropped, Math.max(green_cropped, blue_cropped));
                            float min = Math.min(red_cropped, Math.min(green_cropped, blue_cropped));
                            float sum = maxValue + min;
                            float luminance = sum / 2.0F;
                            float diff = maxValue - min;
                            // HSL saturation: diff / sum for lightness <= 0.5, otherwise diff / (2 - max - min)
                            float saturation = GeometryUtils.lerp(diff / (2.0F - maxValue - min), diff / sum,
                                    0.5 >= luminance ? 1.0F : 0.0F);
                            // Both values lie in 0..1, so the bins fall in 0..255; for example,
                            // lightness 0.5 maps to bin 127.
                            int luminanceBin = (int) (luminance * 255.0F);
                            int saturationBin = (int) (saturation * 255.0F);
                            // A pixel counts toward several regions when more than one mask
                            // channel exceeds 1, and each region keeps its own pixel count for
                            // averaging.
                            if (red_mask > 1) {
                                shadow_hist[luminanceBin]++;
                                shadow_hues[saturationBin]++;
                                shadow_pcount += 1;
                            }

                            if (green_mask > 1) {
                                highlight_hist[luminanceBin]++;
                                highlight_hues[saturationBin]++;
                                highlight_pcount += 1;
                            }

                            if (blue_mask > 1) {
                                middle_hist[luminanceBin]++;
                                middle_hues[saturationBin]++;
                                middle_pcount += 1;
                            }
                        } else {
                            Log.e(this.getClass().getSimpleName(), "calculateValue: mask out of bounds");
                        }
                    } else {
                        Log.e(this.getClass().getSimpleName(), "calculateValue: texture out of bounds");
                    }
                }
            }
        }

        // Levels use the five-twelfths low trim and saturations the one-twelfth low trim; each
        // result is a fraction in 0..1.
        if (useModernMetric) {
            params.shadowLevel = averageLevel(shadow_hist, shadow_pcount);
            params.highlightLevel = averageLevel(highlight_hist, highlight_pcount);
            params.midLevel = averageLevel(middle_hist, middle_pcount);
            params.shadowHue = this.averageHue(shadow_hues, shadow_pcount);
            params.highlightHue = this.averageHue(highlight_hues, highlight_pcount);
            params.midHue = this.averageHue(middle_hues, middle_pcount);
        } else {
            params.altShadowLevel = averageLevel(shadow_hist, shadow_pcount);
            params.altHighlightLevel = averageLevel(highlight_hist, highlight_pcount);
            params.altMidLevel = averageLevel(middle_hist, middle_pcount);
            params.altShadowHue = this.averageHue(shadow_hues, shadow_pcount);
            params.altHighlightHue = this.averageHue(highlight_hues, highlight_pcount);
            params.altMidHue = this.averageHue(middle_hues, middle_pcount);
        }

    }

    /**
     * 准备 shadowMap/highlightMap/midtoneMap/lumaMap 蒙版纹理：按目标尺寸绘制到 RenderContext 的纹理中，
     * 每个蒙版只生成一次。
     */
    private void prepareMasks(MaskParams params, int targetWidth, int targetHeight) {
        int[] maskDims;
        Texture maskTex;
        // Each mask is loaded by key and sized by fitSize so the target's shorter side equals the
        // larger side of the loaded image. It is then drawn with a Y flip into a pool texture.
        // Example: a 512 by 512 image with a 1080 by 1920 target gives a 512 by 910 mask.
        if (params.shadowMap == null) {
            Texture shadowTex = this.imageLoader.get("ed5d8f47b1e6ba681d0d4af15aa46135");
            maskDims = this.fitSize(Math.max(shadowTex.getWidth(), shadowTex.getHeight()), targetWidth, targetHeight);
            int shadowW = maskDims[0];
            int shadowH = maskDims[1];
            // The pool texture becomes the render target before the copy, and unbind ends
            // rendering to it before the loaded image is released.
            maskTex = this.framebufferPool.obtainCompact(shadowW, shadowH);
            this.framebufferPool.bindTarget(maskTex);
            this.renderer.renderTexture(shadowTex.getId(), GlUtil.flipYMatrix);
            this.framebufferPool.unbind();
            shadowTex.release();
            // The record now owns this texture; releaseMaps frees it.
            params.shadowMap = maskTex;
        }

        if (params.highlightMap == null) {
            Texture highlightTex = this.imageLoader.get("f1ad97cfa0dc9caa6fd8101ee2719fba");
            maskDims = this.fitSize(Math.max(highlightTex.getWidth(), highlightTex.getHeight()), targetWidth, targetHeight);
            int highlightW = maskDims[0];
            int highlightH = maskDims[1];
            maskTex = this.framebufferPool.obtainCompact(highlightW, highlightH);
            this.framebufferPool.bindTarget(maskTex);
            this.renderer.renderTexture(highlightTex.getId(), GlUtil.flipYMatrix);
            this.framebufferPool.unbind();
            highlightTex.release();
            params.highlightMap = maskTex;
        }

        if (params.midtoneMap == null) {
            Texture midtoneTex = this.imageLoader.get("6598bccd4aa6245fa49d1e351eab86a0");
            maskDims = this.fitSize(Math.max(midtoneTex.getWidth(), midtoneTex.getHeight()), targetWidth, targetHeight);
            int midtoneW = maskDims[0];
            int midtoneH = maskDims[1];
            maskTex = this.framebufferPool.obtainCompact(midtoneW, midtoneH);
            this.framebufferPool.bindTarget(maskTex);
            this.renderer.renderTexture(midtoneTex.getId(), GlUtil.flipYMatrix);
            this.framebufferPool.unbind();
            midtoneTex.release();
            params.midtoneMap = maskTex;
        }

        if (params.lumaMap == null) {
            Texture lumaTex = this.imageLoader.get("a136991c4597687b930668adce0ee726");
            maskDims = this.fitSize(Math.max(lumaTex.getWidth(), lumaTex.getHeight()), targetWidth, targetHeight);
            int lumaW = maskDims[0];
            int lumaH = maskDims[1];
            maskTex = this.framebufferPool.obtainCompact(lumaW, lumaH);
            this.framebufferPool.bindTarget(maskTex);
            this.renderer.renderTexture(lumaTex.getId(), GlUtil.flipYMatrix);
            this.framebufferPool.unbind();
            lumaTex.release();
            params.lumaMap = maskTex;
        }

    }

    /**
     * Builds the blurred copy of source once and keeps it in blurred until releaseBlur clears it;
     * applyHighlights requires it.
     */
    private void prepareBlur() {
        if (this.blurred == null) {
            int w = this.source.getWidth();
            int h = this.source.getHeight();
            Texture temp = this.framebufferPool.obtainCompact(w, h);
            Texture result = this.framebufferPool.obtainCompact(w, h);
            this.blur.sourceTexture = this.source;
            this.blur.outputTexture = temp;
            this.blur.tempTexture = result;
            this.blur.radius = 2;
            this.blur.sigma = 1.0F;
            // The blur radius is 2 and sigma 1 with one-texel steps, e.g. 1/1000 horizontally for
            // a 1000-pixel-wide source.
            this.blur.stepX = 1.0F / (float) w;
            this.blur.stepY = 1.0F / (float) h;
            this.blur.apply();
            // The texture passed as tempTexture is kept as the result, and the one passed as
            // outputTexture is released after apply().
            temp.release();
            this.blurred = result;
        }

    }


    // scales width x height so that the shorter side becomes maxDim
    private int[] fitSize(int maxDim, int width, int height) {
        // The result is ordered width, height. Example: fitSize(600, 740, 996) has aspect 0.743
        // and returns 600 by 808, while fitSize(320, 800, 400) has aspect 2 and returns 640 by
        // 320. A square input returns maxDim by maxDim.
        float aspect = (float) width / (float) height;
        float maxDimF = (float) maxDim;
        int fittedHeight = Math.round(maxDimF / aspect);
        if (aspect > 1.0F) {
            int fittedWidth = Math.round(maxDimF * aspect);
            fittedHeight = maxDim;
            maxDim = fittedWidth;
        }

        return new int[]{maxDim, fittedHeight};
    }

    private void releaseBlur() {
        // The texture is nulled after release so the next prepareBlur rebuilds it from the current
        // source.
        if (this.blurred != null) {
            this.blurred.release();
            this.blurred = null;
        }

    }

    /**
     * Trimmed mean of a 256-bin histogram: it drops about one twelfth of pixel_count from each end
     * and returns the count-weighted mean bin of the rest divided by 255. pixel_count must equal
     * the histogram total; zero returns 0.
     */
    private float averageHue(int[] histo, int pixel_count) {
        float fallback = 0.0F;
        if (pixel_count == 0) {
            return 0.0F;
        }
        float total = (float) pixel_count;
        int remaining_left = (int) (1.0F * total / 12.0F);
        int remaining_right = (int) (total / 12.0F);
        int right = 255;
        int count = 0;
        int quartile2 = 255;
        int left = 0;
        int quartile = 0;

        // trim the darkest and brightest parts of the histogram
        while (left < right) {
            // Each pass skips empty bins at both ends, then removes one whole bin from each end
            // whose budget is still positive, so a trim can exceed its budget by the size of its
            // last bin.
            for (; histo[left] == 0 && left < right; left++) {
            }
            int rightValue;
            while (true) {
                rightValue = histo[right];
                if (rightValue != 0 || right <= left) {
                    break;
                }
                right--;
            }

            if (remaining_left > 0) {
                remaining_left -= histo[left];
                left++;
                if (remaining_left <= 0) {
                    // quartile is set one past the bin that used up the left budget, and quartile2
                    // one below the bin that used up the right budget.
                    quartile = left;
                }
            }

            if (remaining_right > 0) {
                remaining_right -= rightValue;
                right--;
                if (remaining_right <= 0) {
                    quartile2 = right;
                }
            }

            if (remaining_left <= 0 && remaining_right <= 0) {
                break;
            }
        }

        // When the two cut points have crossed, no bins remain and the result is 0.
        if (quartile2 < quartile) {
            return 0.0F;
        }
        float weightedSum = 0.0F;

        // Example: for 12 pixels, one each in bins 10, 20, ..., 120, one bin is trimmed from each
        // end, leaving 20..110. The mean bin is 65, giving about 0.255.
        for (; quartile <= quartile2; ++quartile) {
            int value = histo[quartile];
            count += value;
            weightedSum += (float) (value * quartile);
        }

        return (count > 0 ? weightedSum / (float) count : fallback) / 255.0F;
    }

    /**
     * Uses the same trimming as averageHue, except the low-end budget is five twelfths of
     * pixel_count, so the mean covers roughly the band between the 5/12 and 11/12 points of the
     * sorted values.
     */
    private float averageLevel(int[] histo, int pixel_count) {
        float fallback = 0.0F;
        if (pixel_count == 0) {
            return 0.0F;
        }

        float total = (float) pixel_count;
        // Example: 12 pixels, one each in bins 10, 20, ..., 120, give budgets of 5 and 1. Bins 10
        // to 50 and bin 120 are dropped, leaving 60..110 with mean 85, so the result is about
        // 0.333.
        int remaining_left = (int) (5.0F * total / 12.0F);
        int remaining_right = (int) (total / 12.0F);
        int right = 255;
        int count = 0;
        int quartile2 = 255;
        int left = 0;
        int quartile = 0;

        // trim the darkest and brightest parts of the histogram
        while (left < right) {
            for (; histo[left] == 0 && left < right; left++) {
            }
            int rightValue;
            while (true) {
                rightValue = histo[right];
                if (rightValue != 0 || right <= left) {
                    break;
                }
                right--;
            }

            if (remaining_left > 0) {
                remaining_left -= histo[left];
                left++;
                if (remaining_left <= 0) {
                    quartile = left;
                }
            }

            if (remaining_right > 0) {
                remaining_right -= rightValue;
                right--;
                if (remaining_right <= 0) {
                    quartile2 = right;
                }
            }

            if (remaining_left <= 0 && remaining_right <= 0) {
                break;
            }
        }

        if (quartile2 < quartile) {
            return 0.0F;
        }
        float weightedSum = 0.0F;

        for (; quartile <= quartile2; ++quartile) {
            int value = histo[quartile];
            count += value;
            weightedSum += (float) (value * quartile);
        }

        return (count > 0 ? weightedSum / (float) count : fallback) / 255.0F;
    }

    /**
     * Renders tex through ShadowHighlightFilter with highlightMap, lumaMap and the blurred source
     * on units 1 to 3, using the plain statistics measured against highlightMap. The uniform
     * groups receive: adjustStrength * 0.5, 0, 0; then adjustStrength, sharpenStrength,
     * luminanceEnhance; then the three levels; then the three saturation averages. The output is a
     * new pool texture the size of tex.
     */
    public Texture applyHighlights(Texture tex, float adjustStrength, float sharpenStrength, float luminanceEnhance) {
        MaskParams mask = (MaskParams) this.settingsByLevel.get(this.currentLevel);
        // Without a record, its masks or the blurred copy, tex.retain() is returned instead of a
        // rendered copy, so a texture comes back in every case.
        if (mask != null && mask.highlightMap != null && mask.lumaMap != null && this.blurred != null) {
            Texture output = this.framebufferPool.obtainCompact(tex.getWidth(), tex.getHeight());
            this.framebufferPool.bindTarget(output);
            this.shadowHighlightFilter.applyAdjustments(tex.getId(), mask.highlightMap.getId(), mask.lumaMap.getId(), this.blurred.getId(), adjustStrength * 0.5F, 0.0F, 0.0F, adjustStrength, sharpenStrength, luminanceEnhance, mask.shadowLevel, mask.highlightLevel, mask.midLevel, mask.shadowHue, mask.highlightHue, mask.midHue);
            this.framebufferPool.unbind();
            return output;
        } else {
            return tex.retain();
        }
    }

    /**
     * Runs the same pass as applyHighlights but with midtoneMap, lumaMap and the unblurred source,
     * and with the alt statistics measured against midtoneMap. The first uniform group is 0, 0,
     * luminanceEnhance * 0.5.
     */
    public Texture applyShadows(Texture tex, float adjustStrength, float sharpenStrength, float luminanceEnhance) {
        MaskParams mask = (MaskParams) this.settingsByLevel.get(this.currentLevel);
        if (mask != null && mask.midtoneMap != null && mask.lumaMap != null && this.source != null) {
            Texture output = this.framebufferPool.obtainCompact(tex.getWidth(), tex.getHeight());
            this.framebufferPool.bindTarget(output);
            this.shadowHighlightFilter.applyAdjustments(tex.getId(), mask.midtoneMap.getId(), mask.lumaMap.getId(), this.source.getId(), 0.0F, 0.0F, luminanceEnhance * 0.5F, adjustStrength, sharpenStrength, luminanceEnhance, mask.altShadowLevel, mask.altHighlightLevel, mask.altMidLevel, mask.altShadowHue, mask.altHighlightHue, mask.altMidHue);
            this.framebufferPool.unbind();
            return output;
        } else {
            return tex.retain();
        }
    }

    /**
     * Renders tex through HighlightProgram with shadowMap, lumaMap and source, passing contrast,
     * half of contrast, the blackPoint measured inside shadowMap, and 0. It falls back to
     * tex.retain() like the other apply methods.
     */
    public Texture applyContrast(Texture tex, float contrast) {
        MaskParams mask = (MaskParams) this.settingsByLevel.get(this.currentLevel);
        if (mask != null && mask.shadowMap != null && mask.lumaMap != null && this.source != null) {
            Texture result = this.framebufferPool.obtainCompact(tex.getWidth(), tex.getHeight());
            this.framebufferPool.bindTarget(result);
            this.meltaRa.applyParams(tex.getId(), mask.shadowMap.getId(), mask.lumaMap.getId(), this.source.getId(), contrast, contrast * 0.5F, mask.blackPoint, 0.0F);
            this.framebufferPool.unbind();
            return result;
        } else {
            return tex.retain();
        }
    }

    /**
     * Records the level for later apply calls, then prepares masks, blur and statistics. Masks
     * come first because each measurement reads them and returns early when its mask is null.
     */
    public void process(Texture texture, int level, int width, int height, boolean forceRefresh, boolean keepMeasurements) {
        this.currentLevel = level;
        // The cached blur is dropped and rebuilt only when forceRefresh is false; passing true
        // keeps the existing blurred texture.
        if (!forceRefresh) {
            this.releaseBlur();
        }

        // There is one record per boxed level, created on first use.
        MaskParams mask = (MaskParams) this.settingsByLevel.get(level);
        if (mask == null) {
            mask = new MaskParams();
            this.settingsByLevel.put(level, mask);
        }

        // Without keepMeasurements the record's masks are released and every statistic returns to
        // -1, forcing full regeneration. With it, existing masks and values are reused and only
        // sentinel values are recomputed.
        if (!keepMeasurements) {
            mask.reset();
        }

        // width and height only size the masks; the measurements sample texture and source
        // directly.
        this.prepareMasks(mask, width, height);
        this.prepareBlur();
        this.measureBlackPoint(texture, this.source, mask);
        this.measureTones(texture, this.source, mask, true);
        this.measureTones(texture, this.source, mask, false);
    }


    /**
     * Per-level store of mask textures and measured statistics. -1 marks a value not yet measured;
     * since measured values lie in 0..1, any value of zero or more counts as done.
     */
    private static class MaskParams {
        public float blackPoint = -1.0F;
        public float whitePoint = -1.0F;
        public float shadowLevel = -1.0F;
        public float shadowHue = -1.0F;
        public float highlightLevel = -1.0F;
        public float highlightHue = -1.0F;
        public float midLevel = -1.0F;
        public float midHue = -1.0F;
        public float altShadowLevel = -1.0F;
        public float altShadowHue = -1.0F;
        public float altHighlightLevel = -1.0F;
        public float altHighlightHue = -1.0F;
        public float altMidLevel = -1.0F;
        public float altMidHue = -1.0F;
        /**
         * Mask textures are owned here and freed only through releaseMaps, which reset also calls.
         */
        private Texture shadowMap;
        private Texture highlightMap;
        private Texture midtoneMap;
        private Texture lumaMap;

        /**
         * Releases the masks too, so the next prepareMasks rebuilds them at the then-current
         * target size.
         */
        public void reset() {
            this.releaseMaps();
            this.blackPoint = -1.0F;
            this.whitePoint = -1.0F;
            this.shadowLevel = this.highlightLevel = this.midLevel = -1.0F;
            this.shadowHue = this.highlightHue = this.midHue = -1.0F;
            this.altShadowLevel = this.altHighlightLevel = this.altMidLevel = -1.0F;
            this.altShadowHue = this.altHighlightHue = this.altMidHue = -1.0F;
        }

        /**
         * Each texture is nulled after release, so a second call does nothing and prepareMasks
         * treats the mask as missing.
         */
        public void releaseMaps() {
            if (this.shadowMap != null) {
                this.shadowMap.release();
                this.shadowMap = null;
            }

            if (this.highlightMap != null) {
                this.highlightMap.release();
                this.highlightMap = null;
            }

            if (this.midtoneMap != null) {
                this.midtoneMap.release();
                this.midtoneMap = null;
            }

            if (this.lumaMap != null) {
                this.lumaMap.release();
                this.lumaMap = null;
            }

        }
    }
}
