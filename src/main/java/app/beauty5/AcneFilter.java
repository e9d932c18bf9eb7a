/*
 * Removes blemishes from the face region of a texture on the GPU by chaining shader filters
 * through render targets taken from the shared RenderContext in target. Callers assign target,
 * then call setFaceRegion and setMaskLoader, plus setMaskTexture for processScaled, before process
 * or processScaled. Each run crops the face rectangle into square work textures, builds a spot
 * map, blurs and blends several layers, renders a full-size result and finally mixes it with the
 * input. Intermediate textures are given back before a method returns, while the returned texture
 * belongs to the caller; after release the filters are gone and processing can't run again.
 */
package app.beauty5;

import facemask.BlurFilter;
import facemask.ColorFilter;
import facemask.CropFilter;
import facemask.SmoothFilter;
import facemask.WarpFilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;
import mask.BeautyMaskMergeFilter;

import android.graphics.RectF;

public class AcneFilter {
    /**
     * Public so the owner can assign it; every texture allocation, bind and recycle here goes
     * through it, so it must be set before any processing call.
     */
    public RenderContext target;
    private Texture sourceTexture;
    /**
     * Face bounds in normalized texture coordinates: sizes are multiplied by the texture's pixel
     * size, and abs is taken so a flipped rectangle still gives positive sizes.
     */
    private RectF faceRect;
    private MaskRenderer maskLoader;
    private Texture maskTexture;
    /**
     * Filters are created once with the object and reused on every call; each one is released and
     * nulled in release.
     */
    private CropFilter warpFilter = new CropFilter();
    private facemask.BlendFilter blurFilter = new facemask.BlendFilter();

    private BlurFilter colorFilter = new BlurFilter();
    private WarpFilter blendFilter = new WarpFilter();
    private SmoothFilter sharpenFilter = new SmoothFilter();
    private facemask.SharpenFilter maskBlendFilter = new facemask.SharpenFilter();
    private AcneEvenSharpFilter deformFilter = new AcneEvenSharpFilter();

    private ColorFilter smoothFilter = new ColorFilter();
    private AcneMaskFilter lightFilter = new AcneMaskFilter();
    private AcneMaskMergeFilter overlayFilter = new AcneMaskMergeFilter();
    private BeautyMaskMergeFilter liquifyFilter = new BeautyMaskMergeFilter();

    /**
     * Separable blur in two passes into width×height targets: the first pass steps along y by
     * blurRadius/height, the second steps along x by blurRadius/width over the first pass output.
     * With 320×320 and radius 1 each step is 1/320, one texel. The intermediate is recycled here,
     * and the caller must recycle the returned texture.
     */
    private Texture gaussianBlur(int inputTexture, int width, int height, float blurRadius) {


        Texture hTexture = target.obtainCompact(width, height);
        Texture vTexture = target.obtainCompact(width, height);


        target.bindTarget(hTexture);
        colorFilter.applyBlur(inputTexture, 0.0f, blurRadius / height);
        target.unbind();

        target.bindTarget(vTexture);
        colorFilter.applyBlur(hTexture.getId(), blurRadius / width, 0.0f);
        target.unbind();

        target.recycle(hTexture);
        return vTexture;
    }

    /**
     * 计算纹理尺寸，返回 128、256 或 512 的倍数
     */
    private float computeTextureSize(float incomingWidth, float incomingHeight) {
        // Uses the geometric mean of the face's pixel size so the square keeps about the face's
        // area. Example: a 600×400 face gives about 489.9, ratio 0.957 rounds to 1, result 512; a
        // 900×900 face gives ratio 1.76, rounded to 2, result 1024. Past 256 the ratio is above
        // 0.5, so that branch never returns less than 512.
        float baseSize = (float) Math.sqrt(incomingWidth * incomingHeight);

        if (baseSize <= 128) return 128.0f;
        if (baseSize <= 256) return 256.0f;
        float ratio = baseSize / 512.0f;
        float roundedRatio = Math.round(ratio);
        return roundedRatio * 512.0f;
    }


    /**
     * Returns a full-size texture; beautifiedTex supplies the pixels that get smoothed, while
     * sourceTex, merged with a face mask, feeds the spot map that intensity scales.
     */
    private Texture applyFaceEffect(Texture beautifiedTex, Texture sourceTex, float intensity) {
        int texWidth = beautifiedTex.getWidth();
        int texHeight = beautifiedTex.getHeight();

        float faceWidth = Math.abs(faceRect.width()) * texWidth;
        float faceHeight = Math.abs(faceRect.height()) * texHeight;

        float textureSize = computeTextureSize(faceWidth, faceHeight);

        // This rect stays on warpFilter for every apply below, so all masks and crops share the
        // same square space.
        float[] rect = new float[]{faceRect.left, faceRect.top, faceRect.right, faceRect.bottom};
        warpFilter.setRect(rect);

        Texture cropTex = target.obtainCompact((int) textureSize, (int) textureSize);
        // The mask is made at full texture size, then cropped with the same rect so it lines up
        // with the cropped source.
        Texture bodyMask_tmp = maskLoader.createMask("face_mask_no_feature.png", texWidth, texHeight);
        Texture bodyMask = target.obtainCompact((int) textureSize, (int) textureSize);

        target.bindTarget(bodyMask);
        warpFilter.apply(bodyMask_tmp.getId());
        target.unbind();

        target.recycle(bodyMask_tmp);

        target.bindTarget(cropTex);
        // overlayFilter merges the source with the cropped mask; the mask is recycled right after
        // because nothing else reads it.
        overlayFilter.render(sourceTex.getId(), bodyMask.getId());
        target.unbind();

        target.recycle(bodyMask);

        Texture lightResult = target.obtainCompact((int) textureSize, (int) textureSize);

        target.bindTarget(lightResult);
        // lightFilter builds the spot map from the merged crop, scaled by intensity.
        lightFilter.render(cropTex.getId(), intensity, true);
        target.unbind();

        cropTex.release();

        final int SIZE = 320;
        // The spot map is blurred at a fixed 320×320 whatever the face size; tmp stays alive until
        // the final deformFilter step reads it again.
        Texture tmp = gaussianBlur(lightResult.getId(), SIZE, SIZE, 1);
        lightResult.release();
        Texture origTex = target.obtainCompact((int) textureSize, (int) textureSize);
        target.bindTarget(origTex);
        warpFilter.apply(beautifiedTex.getId());
        target.unbind();
        Texture texTextureResult = target.obtainCompact((int) textureSize, (int) textureSize);
        // textureSize cancels out, so otherSize is always 640 and the source blur runs at 640×640.
        int otherSize = (int) (textureSize * 640 / textureSize);

        Texture tmp2 = gaussianBlur(origTex.getId(), 640, otherSize, 1);

        target.bindTarget(texTextureResult);
        // blendFilter mixes the cropped beautified face, its blurred copy and the blurred spot map
        // into texTextureResult.
        blendFilter.apply(origTex.getId(), tmp2.getId(), tmp.getId());
        target.unbind();

        target.recycle(tmp2);

        // Also cancels, to 320 rounded up, so both sharpenFilter passes run at about 320×320.
        int targetHeight = (int) Math.ceil(SIZE / textureSize * textureSize);
        Texture blurResult1 = target.obtainCompact(SIZE, targetHeight);
        target.bindTarget(blurResult1);
        sharpenFilter.apply(texTextureResult.getId(), 1.0f / 720, 1.0f / 1280, 100);
        target.unbind();

        Texture blurResult2 = target.obtainCompact(SIZE, targetHeight);
        target.bindTarget(blurResult2);
        // The second pass reads the first pass output, so blurResult2 is processed twice; the last
        // argument drops from 100 to 70.
        sharpenFilter.apply(blurResult1.getId(), 1.0f / 720, 1.0f / 1280, 70);
        target.unbind();

        Texture smoothBlendMask = target.obtainCompact((int) textureSize, (int) textureSize);
        Texture smoothBlendMask_tmp = maskLoader.createMask("face_mask_3.png", texWidth, texHeight);

        target.bindTarget(smoothBlendMask);
        warpFilter.apply(smoothBlendMask_tmp.getId());
        target.unbind();

        target.recycle(smoothBlendMask_tmp);

        Texture faceFeatureArea = target.obtainCompact((int) textureSize, (int) textureSize);

        target.bindTarget(faceFeatureArea);
        // Combines the unblurred blend, both passes and the cropped face_mask_3 mask; all four
        // inputs are recycled once this draw is done.
        maskBlendFilter.apply(texTextureResult.getId(), blurResult1.getId(), blurResult2.getId(), smoothBlendMask.getId());
        target.unbind();

        target.recycle(texTextureResult);
        target.recycle(blurResult1);
        target.recycle(blurResult2);
        target.recycle(smoothBlendMask);

        // Chained: the second call reads the first output, so bgSmoothResult2 is blurred twice,
        // with radius 0.44 then 1.68, both at 360×360.
        Texture bgSmoothResult1 = gaussianBlurFiltered(faceFeatureArea.getId(), 360, 360, 0.44f);
        Texture bgSmoothResult2 = gaussianBlurFiltered(bgSmoothResult1.getId(), 360, 360, 1.68f);

        Texture contourMask = target.obtainCompact((int) textureSize, (int) textureSize);
        Texture contourMask_tmp = maskLoader.createMask("face_mask_4.png", texWidth, texHeight);

        target.bindTarget(contourMask);
        warpFilter.apply(contourMask_tmp.getId());
        target.unbind();

        target.recycle(contourMask_tmp);

        // The only target made at the full input size; deformFilter receives faceRect's normalized
        // center and absolute size along with six inputs.
        Texture result = target.obtainCompact(texWidth, texHeight);

        target.bindTarget(result);
        deformFilter.setCenter(new float[]{faceRect.centerX(), faceRect.centerY()});
        deformFilter.setSize(new float[]{Math.abs(faceRect.width()), Math.abs(faceRect.height())});
        deformFilter.renderWithTextures(origTex.getId(), faceFeatureArea.getId(),
                bgSmoothResult1.getId(), bgSmoothResult2.getId(), contourMask.getId(), tmp.getId());
        target.unbind();

        // Every intermediate still held is recycled here, so only result leaves the method.
        target.recycle(origTex);
        target.recycle(tmp);
        target.recycle(faceFeatureArea);
        target.recycle(bgSmoothResult1);
        target.recycle(bgSmoothResult2);
        target.recycle(contourMask);

        return result;
    }

    /**
     * Same pipeline as applyFaceEffect except the spot map step: maskTexture is cropped into the
     * square and liquifyFilter combines it with the masked source using intensity and proportion,
     * in place of lightFilter.
     */
    private Texture applyFaceEffectScaled(Texture beautifiedTex, Texture sourceTex, float intensity, float proportion) {
        int texWidth = beautifiedTex.getWidth();
        int texHeight = beautifiedTex.getHeight();


        float faceWidth = Math.abs(faceRect.width()) * texWidth;
        float faceHeight = Math.abs(faceRect.height()) * texHeight;

        float textureSize = computeTextureSize(faceWidth, faceHeight);

        float[] rect = new float[]{faceRect.left, faceRect.top, faceRect.right, faceRect.bottom};
        warpFilter.setRect(rect);

        Texture cropTex_tmp = target.obtainCompact((int) textureSize, (int) textureSize);
        target.bindTarget(cropTex_tmp);
        // maskTexture must have been set through setMaskTexture; it is cropped with the same rect
        // as every other layer.
        warpFilter.apply(maskTexture.getId());
        target.unbind();
        Texture cropTex = target.obtainCompact((int) textureSize, (int) textureSize);
        Texture bodyMask_tmp = maskLoader.createMask("face_mask_no_feature.png", texWidth, texHeight);
        Texture bodyMask_tmp2 = target.obtainCompact((int) textureSize, (int) textureSize);
        target.bindTarget(bodyMask_tmp2);
        warpFilter.apply(bodyMask_tmp.getId());
        target.unbind();

        target.recycle(bodyMask_tmp);


        target.bindTarget(cropTex);
        overlayFilter.render(sourceTex.getId(), bodyMask_tmp2.getId());
        target.unbind();

        target.recycle(bodyMask_tmp2);
        Texture lightResult = target.obtainCompact((int) textureSize, (int) textureSize);
        target.bindTarget(lightResult);
        liquifyFilter.renderWithFlags(cropTex.getId(), cropTex_tmp.getId(), intensity, proportion, true);
        target.unbind();


        cropTex.release();
        final int SIZE = 320;
        Texture tmp = gaussianBlur(lightResult.getId(), SIZE, SIZE, 1);
        lightResult.release();
        // cropTex_tmp is released only here because liquifyFilter read it above.
        cropTex_tmp.release();

        Texture origTex = target.obtainCompact((int) textureSize, (int) textureSize);
        target.bindTarget(origTex);
        warpFilter.apply(beautifiedTex.getId());
        target.unbind();
        Texture texTextureResult = target.obtainCompact((int) textureSize, (int) textureSize);
        int otherSize = (int) (textureSize * 640 / textureSize);
        Texture tmp2 = gaussianBlur(origTex.getId(), 640, otherSize, 1);
        target.bindTarget(texTextureResult);
        blendFilter.apply(origTex.getId(), tmp2.getId(), tmp.getId());
        target.unbind();
        target.recycle(tmp2);

        int targetHeight = (int) Math.ceil(SIZE / textureSize * textureSize);
        Texture blurResult1 = target.obtainCompact(SIZE, targetHeight);
        target.bindTarget(blurResult1);
        sharpenFilter.apply(texTextureResult.getId(), 1.0f / 720, 1.0f / 1280, 100);
        target.unbind();

        Texture blurResult2 = target.obtainCompact(SIZE, targetHeight);
        target.bindTarget(blurResult2);
        sharpenFilter.apply(blurResult1.getId(), 1.0f / 720, 1.0f / 1280, 70);
        target.unbind();

        Texture smoothBlendMask = target.obtainCompact((int) textureSize, (int) textureSize);
        Texture smoothBlendMask_tmp = maskLoader.createMask("face_mask_3.png", texWidth, texHeight);

        target.bindTarget(smoothBlendMask);
        warpFilter.apply(smoothBlendMask_tmp.getId());
        target.unbind();

        target.recycle(smoothBlendMask_tmp);


        Texture faceFeatureArea = target.obtainCompact((int) textureSize, (int) textureSize);

        target.bindTarget(faceFeatureArea);
        maskBlendFilter.apply(texTextureResult.getId(), blurResult1.getId(), blurResult2.getId(), smoothBlendMask.getId());
        target.unbind();

        target.recycle(texTextureResult);
        target.recycle(blurResult1);
        target.recycle(blurResult2);
        target.recycle(smoothBlendMask);


        Texture bgSmoothResult1 = gaussianBlurFiltered(faceFeatureArea.getId(), 360, 360, 0.44f);
        Texture bgSmoothResult2 = gaussianBlurFiltered(bgSmoothResult1.getId(), 360, 360, 1.68f);

        Texture contourMask = target.obtainCompact((int) textureSize, (int) textureSize);
        Texture contourMask_tmp = maskLoader.createMask("face_mask_4.png", texWidth, texHeight);


        target.bindTarget(contourMask);
        warpFilter.apply(contourMask_tmp.getId());
        target.unbind();

        target.recycle(contourMask_tmp);

        Texture result = target.obtainCompact(texWidth, texHeight);

        target.bindTarget(result);
        deformFilter.setCenter(new float[]{faceRect.centerX(), faceRect.centerY()});
        deformFilter.setSize(new float[]{Math.abs(faceRect.width()), Math.abs(faceRect.height())});
        deformFilter.renderWithTextures(origTex.getId(), faceFeatureArea.getId(),
                bgSmoothResult1.getId(), bgSmoothResult2.getId(), contourMask.getId(), tmp.getId());
        target.unbind();

        target.recycle(origTex);
        target.recycle(tmp);
        target.recycle(faceFeatureArea);
        target.recycle(bgSmoothResult1);
        target.recycle(bgSmoothResult2);
        target.recycle(contourMask);

        return result;

    }

    /**
     * Same two-pass layout, step sizes and ownership as gaussianBlur, but drawn with blurFilter
     * instead of colorFilter.
     */
    private Texture gaussianBlurFiltered(int inputTexture, int width, int height, float blurRadius) {
        Texture hTexture = target.obtainCompact(width, height);
        Texture vTexture = target.obtainCompact(width, height);
        target.bindTarget(hTexture);
        blurFilter.applyBlur(inputTexture, 0.0f, blurRadius / height);
        target.unbind();
        target.bindTarget(vTexture);
        blurFilter.applyBlur(hTexture.getId(), blurRadius / width, 0.0f);
        target.unbind();
        target.recycle(hTexture);
        return vTexture;
    }

    /**
     * Each filter is released once and nulled, so a second call does nothing; textures passed in
     * through the setters are not released here.
     */
    public void release() {
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (blurFilter != null) {
            blurFilter.release();
            blurFilter = null;
        }
        if (colorFilter != null) {
            colorFilter.release();
            colorFilter = null;
        }
        if (blendFilter != null) {
            blendFilter.release();
            blendFilter = null;
        }
        if (sharpenFilter != null) {
            sharpenFilter.release();
            sharpenFilter = null;
        }
        if (maskBlendFilter != null) {
            maskBlendFilter.release();
            maskBlendFilter = null;
        }
        if (deformFilter != null) {
            deformFilter.release();
            deformFilter = null;
        }
        if (smoothFilter != null) {
            smoothFilter.release();
            smoothFilter = null;
        }
        if (lightFilter != null) {
            lightFilter.release();
            lightFilter = null;
        }
        if (overlayFilter != null) {
            overlayFilter.release();
            overlayFilter = null;
        }
        if (liquifyFilter != null) {
            liquifyFilter.release();
            liquifyFilter = null;
        }
    }

    /**
     * Runs applyFaceEffect, then smoothFilter mixes the original processedTex with the smoothed
     * copy, using a fixed 1.3 argument, into a new full-size target. The smoothed copy is released
     * and the caller owns the returned texture.
     */
    public Texture process(Texture processedTex, float intensity) {

        Texture smoothedTex = applyFaceEffect(processedTex, sourceTexture, intensity);
        int texWidth = processedTex.getWidth();
        int texHeight = processedTex.getHeight();

        Texture outputTexture = target.obtainCompact(texWidth, texHeight);
        target.bindTarget(outputTexture);
        smoothFilter.apply(processedTex.getId(), /* 原图 */
                smoothedTex.getId(),
                1.3f);
        target.unbind();
        smoothedTex.release();

        return outputTexture;
    }

    /**
     * Same as process but through applyFaceEffectScaled, so proportion is forwarded and
     * maskTexture must be set.
     */
    public Texture processScaled(Texture processedTex, float intensity, float proportion) {
        Texture smoothedTex = applyFaceEffectScaled(processedTex, sourceTexture, intensity, proportion);


        int texWidth = processedTex.getWidth();
        int texHeight = processedTex.getHeight();

        Texture outputTexture = target.obtainCompact(texWidth, texHeight);
        target.bindTarget(outputTexture);
        smoothFilter.apply(processedTex.getId(), /* 原图 */
                smoothedTex.getId(),
                1.3f);
        target.unbind();
        smoothedTex.release();

        return outputTexture;
    }

    /**
     * Stores references only; the texture and rect must stay valid until processing finishes, and
     * later changes to the rect affect later calls.
     */
    public void setFaceRegion(Texture originalTexture, RectF faceRect) {
        this.sourceTexture = originalTexture;
        this.faceRect = faceRect;
    }


    public void setMaskLoader(MaskRenderer maskTextureLoader) {
        this.maskLoader = maskTextureLoader;
    }

    public void setMaskTexture(Texture makeupTexture) {
        this.maskTexture = makeupTexture;
    }
}
