/*
 * Builds a smoothed face layer and blends it over the frame. applyFaceSmooth calls buildFaceMask,
 * which crops the face rectangle out of oes and warps it against blurred copies. The crop is then
 * smoothed twice at 320 pixels wide, sharpened with a cropped face_mask_3 mask, and blurred twice
 * at 360 by 360. All of this is combined with a cropped face_mask_4 into a full-size texture.
 * ColorFilter applies that texture to oes, and BlendRenderer mixes the result over oes by
 * intensity through the setf mask. setCallback, setFramePool and setFaceRect must be called first.
 */
package app.beauty3;

import facemask.BlurFilter;
import facemask.BlendFilter;
import facemask.ColorFilter;
import facemask.CropFilter;
import facemask.MaskFilter;
import facemask.SharpenFilter;
import facemask.SmoothFilter;
import facemask.WarpFilter;

import app.gl.base.BlendRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import android.graphics.RectF;

public class FaceMaskFilter {
    private final BlurFilter blurFilter = new BlurFilter();
    private final WarpFilter warpFilter = new WarpFilter();
    private final SmoothFilter smoothFilter = new SmoothFilter();
    private final SharpenFilter sharpenFilter = new SharpenFilter();

    private final CropFilter cropFilter = new CropFilter();
    private final BlendFilter blendFilter = new BlendFilter();
    private final MaskFilter maskFilter = new MaskFilter();

    private final ColorFilter colorFilter = new ColorFilter();

    private final BlendRenderer overlayFilter = new BlendRenderer();

    private MaskRenderer callback;

    private RenderContext pool;

    private RectF faceRect;

    /**
     * Separable blur: the y offset runs first, then the x offset on that output, with each radius
     * turned into a texture-coordinate step by the given size. The caller recycles the returned
     * texture.
     */
    private Texture blurSeparable(int texture, int width, int height, float radius) {
        Texture horizontal = pool.obtainCompact(width, height);
        Texture vertical = pool.obtainCompact(width, height);
        pool.bindTarget(horizontal);
        blurFilter.applyBlur(texture, 0, radius / height);
        pool.unbind();

        pool.bindTarget(vertical);
        blurFilter.applyBlur(horizontal.getId(), radius / width, 0);
        pool.unbind();

        pool.recycle(horizontal);
        return vertical;
    }

    private Texture buildFaceMask(int oes, int texture, int width, int height) {
        // Crop size in pixels. abs is needed because setFaceRect mirrors the vertical edges, which
        // can leave the height negative. Example: a 0.5 by 0.4 rectangle on a 1080 by 1920 frame
        // gives tw 540 and th 768. A rectangle under one pixel wide gives tw 0, and the integer
        // division 640 * th / tw below then throws ArithmeticException.
        int tw = (int) (Math.abs(faceRect.width()) * width);
        int th = (int) (Math.abs(faceRect.height()) * height);

        float[] params = new float[]{faceRect.left, faceRect.top, faceRect.right, faceRect.bottom};

        cropFilter.setRect(params);
        Texture dstTexture = pool.obtainCompact(tw, th);
        Texture warp = pool.obtainCompact(tw, th);
        pool.bindTarget(warp);
        cropFilter.apply(oes);
        pool.unbind();

        // The crop blur keeps the crop's aspect at 640 wide: with tw 540 and th 768 it runs at 640
        // by 910, while the full-frame blur runs at 640 by 640.
        Texture warpBlur = blurSeparable(warp.getId(), 640, 640 * th / tw, 1);
        Texture oesBlur = blurSeparable(texture, 640, 640, 1);
        pool.bindTarget(dstTexture);
        warpFilter.apply(warp.getId(), warpBlur.getId(), oesBlur.getId());
        pool.unbind();
        pool.recycle(warp);
        pool.recycle(warpBlur);

        pool.recycle(oesBlur);

        int stw = 320;
        // Keeps the crop's aspect at 320 wide, rounding up: 320 / 540 * 768 ≈ 455.1 gives sth 456.
        int sth = (int) Math.ceil(320f / tw * th);
        Texture warpTexture = pool.obtainCompact(stw, sth);
        pool.bindTarget(warpTexture);
        smoothFilter.apply(dstTexture.getId(), 0.0013888889f, 0.00078125f, 100f);
        pool.unbind();

        Texture sharpenStage0Texture = pool.obtainCompact(stw, sth);
        pool.bindTarget(sharpenStage0Texture);
        // The second smooth pass works on the first pass's output, with 70 in place of 100.
        smoothFilter.apply(warpTexture.getId(), 0.0013888889f, 0.00078125f, 70f);
        pool.unbind();

        Texture srcStage = pool.obtainCompact(tw, th);
        Texture maskStage0 = callback.createMask("face_mask_3.png", width, height);
        pool.bindTarget(srcStage);
        cropFilter.apply(maskStage0.getId());
        pool.unbind();
        pool.recycle(maskStage0);

        Texture sharpenMain = pool.obtainCompact(tw, th);
        pool.bindTarget(sharpenMain);
        // Combines the unsmoothed crop, both smooth stages and the cropped mask; all four inputs
        // are recycled right after.
        sharpenFilter.apply(dstTexture.getId(), warpTexture.getId(), sharpenStage0Texture.getId(), srcStage.getId());
        pool.unbind();
        pool.recycle(dstTexture);
        pool.recycle(warpTexture);
        pool.recycle(sharpenStage0Texture);
        pool.recycle(srcStage);

        Texture sharpenBlurA = blurSeparableSoft(sharpenMain.getId(), 360, 360, 0.44f);
        Texture sharpenBlurB = blurSeparableSoft(sharpenBlurA.getId(), 360, 360, 1.68f);

        Texture maskStage1Texture = pool.obtainCompact(tw, th);
        Texture maskStage1 = callback.createMask("face_mask_4.png", width, height);
        pool.bindTarget(maskStage1Texture);
        cropFilter.apply(maskStage1.getId());
        pool.unbind();
        pool.recycle(maskStage1);

        Texture output = pool.obtainCompact(width, height);
        pool.bindTarget(output);
        // Center and size come from the mirrored rectangle, with the size taken as absolute
        // values.
        maskFilter.setCenter(new float[]{faceRect.centerX(), faceRect.centerY()});
        maskFilter.setSize(new float[]{Math.abs(faceRect.width()), Math.abs(faceRect.height())});
        maskFilter.apply(sharpenMain.getId(), sharpenBlurA.getId(), sharpenBlurB.getId(), maskStage1Texture.getId());
        pool.unbind();
        pool.recycle(sharpenMain);
        pool.recycle(sharpenBlurA);
        pool.recycle(sharpenBlurB);

        pool.recycle(maskStage1Texture);
        return output;
    }

    private Texture blurSeparableSoft(int texture, int width, int height, float radius) {
        Texture horizontal = pool.obtainCompact(width, height);
        Texture vertical = pool.obtainCompact(width, height);
        pool.bindTarget(horizontal);
        blendFilter.applyBlur(texture, 0, radius / height);
        pool.unbind();

        pool.bindTarget(vertical);
        blendFilter.applyBlur(horizontal.getId(), radius / width, 0);
        pool.unbind();

        pool.recycle(horizontal);
        return vertical;
    }

    public Texture applyFaceSmooth(Texture oes, Texture texture, int width, int height, float intensity) {
        Texture faceMask = buildFaceMask(oes.getId(), texture.getId(), width, height);

        Texture skinStage = pool.obtainCompact(width, height);
        pool.bindTarget(skinStage);
        // faceMask is used only here and is released as soon as ColorFilter has drawn.
        colorFilter.apply(oes.getId(), faceMask.getId(), 1);
        pool.unbind();
        faceMask.release();

        Texture blendMask = callback.createMaskSized("setf.png", width, height, 1);
        Texture output = pool.obtainCompact(width, height);
        pool.bindTarget(output);
        overlayFilter.blend(oes.getId(), skinStage.getId(), blendMask.getId(), intensity, 1);
        pool.unbind();
        skinStage.release();
        blendMask.release();

        return output;
    }

    public void release() {
        blurFilter.release();
        warpFilter.release();
        smoothFilter.release();
        sharpenFilter.release();

        cropFilter.release();
        blendFilter.release();
        maskFilter.release();

        colorFilter.release();
    }

    public void setCallback(MaskRenderer callback) {
        this.callback = callback;
    }

    public void setPoints(float[] points, float[] texPoints) {
    }

    public void setFaceRect(RectF faceRect) {
        // Stores a copy with the vertical edges mirrored: top 0.2 and bottom 0.6 become 0.8 and
        // 0.4, which is why later code takes abs of the height. The caller's RectF itself is not
        // kept.
        this.faceRect = new RectF(faceRect.left, 1 - faceRect.top, faceRect.right, 1 - faceRect.bottom);
    }

    public void setFramePool(RenderContext pool) {
        this.pool = pool;
    }
}
