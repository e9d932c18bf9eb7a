/*
 * Renders a composite on the GL render thread: the current edit image is mixed with a mask
 * texture, optionally colour-adjusted, and drawn through a vertex quad over a base texture fitted
 * to the target size. Public setters post their state changes to the render thread and request a
 * redraw, and onFrameUpdate rebuilds the composite from scratch each time. The composite needs
 * both baseTexture and maskTexture; until both are set, the plain frame is shown. Each render also
 * samples the average colours of the frame and of the mixed layer, which enableRestore turns into
 * the rotation value used by the colour step.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl.ShowFilter2;
import app.gl.effect2.BlendProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.ImageColorUtils;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import gl.filter.BackdropShowFilter;
import gl.filter.CoverScaleFilter;
import gl.filter.CutoutBlendFilter;
import gl.filter.CutoutMixFilter;
import gl.filter.StickerFeatherBlurFilter;
import gl.filter.StickerMergeFilter;

public class BackdropTextureView extends BaseTextureView {
    private CutoutMixFilter drawer;
    private StickerMergeFilter effect;
    private ShowFilter2 filterProgram;
    private StickerFeatherBlurFilter scaler;
    private CutoutBlendFilter colorFilter;
    private BlendProgram blender;
    private BackdropShowFilter maskFilter;
    private CoverScaleFilter blur;

    private Texture maskTexture;
    private Texture baseTexture;

    private boolean restoreMode;
    private boolean textureEnabled = true;
    private boolean restoreActive = false;

    private float[] vertexes;
    private float[] sourceCoords;
    private float[] targetCoords;

    private float blurRadius;
    private float shiftX;
    private float rotation;


    public BackdropTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the average opaque colour of tex after drawer mixes it, in mode 3, with a staging
     * copy no larger than 50 pixels on its longer side. The staging copy holds baseTexture when
     * that has a valid id, and tex otherwise. Both temporary targets are released before
     * returning, so the caller owns nothing.
     */
    private float[] renderToPixels(int tex, int w, int h) {
        int[] dims = computeSize(w, h, 50);
        float[] cubeMatrix = GlUtil.CUBE_MATRIX_B;
        int texObj = tex;
        float[] cMatrix = cubeMatrix;
        // prefer the base texture when it holds a valid id
        if (baseTexture != null && baseTexture.getId() != 0xFFFFFFFF) {
            // The base texture is drawn with the identity matrix, while tex keeps CUBE_MATRIX_B,
            // both here and in the mix below.
            texObj = baseTexture.getId();
            cMatrix = GlUtil.IDENTITY_MATRIX;
        }
        Texture staged = frameRenderer.obtainCompact(dims[0], dims[1]);
        frameRenderer.bindTarget(staged);
        GLES20.glViewport(0, 0, dims[0], dims[1]);
        filterProgram.draw(texObj, cMatrix, null);
        frameRenderer.unbind();
        Texture output = frameRenderer.obtainCompact(dims[0], dims[1]);
        frameRenderer.bindTarget(output);
        drawer.render(tex, staged.getId(), 3, true, false, cubeMatrix);
        // Pixels are read while output is still bound, so they come from the mixed result rather
        // than from the staging target.
        float[] avg = ImageColorUtils.averageOpaqueColor(GlUtil.readPixelsBuffer(0, 0, dims[0], dims[1]));
        frameRenderer.unbind();
        staged.release();
        output.release();
        return avg;
    }

    // fits w x h into maxSize on the longer side, keeping the aspect ratio
    private int[] computeSize(int w, int h, int maxSize) {
        // Example: 4000x3000 gives a ratio of about 1.333, so the size is 50 by (int)(50/1.333) =
        // 37, and 3000x4000 gives 37 by 50. A square image takes the first branch and becomes
        // 50x50.
        float ratio = (float) w / (float) h;
        int oW, oH;
        if (ratio >= 1.0f) {
            oW = maxSize; oH = (int) (oW / ratio);
        } else {
            oH = maxSize; oW = (int) (oH * ratio);
        }
        int[] rd = {oW, oH};
        return rd;
    }

    /**
     * Draws tex with no matrices into a target at most 50 pixels on its longer side and returns
     * its average opaque colour. This is the frame's own colour, as opposed to the mixed colour
     * from renderToPixels.
     */
    private float[] readPixelsOf(int tex, int srcW, int srcH) {
        int[] dims = computeSize(srcW, srcH, 50);
        Texture cache = frameRenderer.obtainCompact(dims[0], dims[1]);
        frameRenderer.bindTarget(cache);
        filterProgram.draw(tex, null, null);
        float[] avg = ImageColorUtils.averageOpaqueColor(GlUtil.readPixelsBuffer(0, 0, dims[0], dims[1]));
        frameRenderer.unbind();
        cache.release();
        return avg;
    }

    /**
     * Builds the composite in stages: base scaled into blurred, frame mixed with mask into cache,
     * optional colour adjustment, optional restore blend, then cache drawn through vertexes and
     * blended over blurred. Each intermediate is released once the next stage has consumed it, and
     * the returned texture belongs to the caller, who must release it.
     */
    private Texture renderBackdrop(int w, int h) {
        Texture blurred = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(blurred);
        blur.render(baseTexture.getId(), baseTexture.getWidth(), baseTexture.getHeight(), w, h);
        frameRenderer.unbind();
        Texture cache = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(cache);
        drawer.renderDefault(primaryFrame.getId(), maskTexture.getId(), 1, app.gl6.GlUtil.identityMatrix);
        frameRenderer.unbind();

        // Both samples are refreshed on every render, so enableRestore reads the values from the
        // latest frame. sourceCoords must be ready before the colour step below, which takes it as
        // input.
        targetCoords = readPixelsOf(primaryFrame.getId(), primaryFrame.getWidth(), primaryFrame.getHeight());
        sourceCoords = renderToPixels(cache.getId(), cache.getWidth(), cache.getHeight());
        // All three values are zero after construction and after clearRestoreState, so this pass
        // is skipped until enableRestore sets them.
        if (blurRadius != 0 || shiftX != 0 || rotation != 0) {
            int[] dims = computeSize(w, h, 200);
            Texture tmpBlur = frameRenderer.obtainCompact(dims[0], dims[1]);
            frameRenderer.bindTarget(tmpBlur);
            // The radius is normalised per axis to the downscaled size. Example: 4000x3000
            // downscales to 200x150, so a radius of 0.5 gives 0.5/200*0.8 = 0.002 and 0.5/150*0.8
            // ≈ 0.00267.
            scaler.render(cache.getId(), blurRadius / dims[0] * 0.8f, blurRadius / dims[1] * 0.8f);
            frameRenderer.unbind();
            Texture stain = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(stain);
            colorFilter.render(cache.getId(), tmpBlur.getId(), sourceCoords, shiftX, rotation);
            frameRenderer.unbind();
            tmpBlur.release();
            cache.release();
            // Swapping the old cache for its replacement keeps exactly one live texture in cache
            // on every path, and the final release covers it.
            cache = stain;
        }
        // keepEglSurface comes from the base class; the restore blend runs only while that flag is
        // false.
        if (restoreMode && !keepEglSurface) {
            Texture mask = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(mask);
            maskFilter.render(primaryFrame.getId(), true, true);
            frameRenderer.unbind();
            Texture restored = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(restored);
            blender.drawBlend(mask.getId(), cache.getId(), 1);
            frameRenderer.unbind();
            cache.release();
            mask.release();
            cache = restored;
        }
        Texture frame = primaryFrame.retain();
        Texture shaped = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(shaped);
        // vertexes is the full quad unless setVertexes replaced it, so this pass decides where the
        // layer lands inside the w x h target.
        filterProgram.updateVertices(vertexes);
        filterProgram.draw(cache.getId(), null, null);
        frameRenderer.unbind();
        frame.release();
        Texture result = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(result);
        blender.drawBlend(blurred.getId(), shaped.getId(), 1);
        frameRenderer.unbind();
        shaped.release();
        blurred.release();
        cache.release();
        return result;
    }

    /**
     * Creates only the members that are still null, so calling it on every frame costs little more
     * than the null checks.
     */
    private void ensureResources() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
        if (filterProgram == null) {
            filterProgram = new ShowFilter2();
            // A fully transparent clear colour is set for every draw this program performs.
            filterProgram.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (drawer == null) {
            drawer = new CutoutMixFilter();
        }
        if (colorFilter == null) {
            colorFilter = new CutoutBlendFilter();
        }
        if (scaler == null) {
            scaler = new StickerFeatherBlurFilter();
        }
        if (effect == null) {
            effect = new StickerMergeFilter();
        }
        if (maskFilter == null) {
            maskFilter = new BackdropShowFilter();
        }
        if (blender == null) {
            blender = new BlendProgram(0);
        }
        if (blur == null) {
            blur = new CoverScaleFilter();
        }
        if (vertexes == null) {
            // The default quad spans the whole viewport, from (-1,-1) to (1,1).
            vertexes = new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        }

    }

    @Override
    public void onFrameUpdate() {
        // With no preview surface nothing is drawn. Otherwise the composite is rendered at the
        // frame's own size, or the plain frame is shown when the composite is disabled or a
        // texture is missing.
        if (previewSurface == null) return;
        ensureResources();
        if (textureEnabled && baseTexture != null && maskTexture != null) {
            Texture rendered = renderBackdrop(primaryFrame.getWidth(), primaryFrame.getHeight());
            setFrame(rendered);
            rendered.release();
        } else {
            setFrame(primaryFrame);
        }
    }

    @Override
    protected void onReleaseResources() {
        if (effect != null) {
            effect.releaseProgram();
            effect = null;
        }
        if (filterProgram != null) {
            filterProgram.release();
            filterProgram = null;
        }
        if (scaler != null) {
            scaler.releaseProgram();
            scaler = null;
        }
        if (drawer != null) {
            drawer.releaseProgram();
            drawer = null;
        }
        if (colorFilter != null) {
            colorFilter.releaseProgram();
            colorFilter = null;
        }
        if (blender != null) {
            blender.release();
            blender = null;
        }
        if (maskFilter != null) {
            maskFilter.releaseProgram();
            maskFilter = null;
        }
        if (blur != null) {
            blur.releaseProgram();
            blur = null;
        }
        if (baseTexture != null) {
            baseTexture.release();
            baseTexture = null;
        }
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }

    @Override
    public void onInitFilters() {
        // Dropping the frame makes ensureResources reload it from EditHistory's current bitmap.
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        ensureResources();
    }

    public void setBaseBitmap(Bitmap bitmap, boolean autoRecycle) {
        // Invalid bitmaps are ignored. With autoRecycle, the bitmap is recycled right after
        // upload, so the caller must not use it afterwards. An active restore is re-applied
        // against the new base.
        postToRenderThread(() -> {
            if ( !BitmapUtil.isBitmapValid(bitmap)) return;
            if (baseTexture != null) baseTexture.release();
            baseTexture = new Texture(bitmap);
            if (autoRecycle) bitmap.recycle();
            if (restoreActive) enableRestore();
            postFaceUpdate();
        });
    }

    public void setRestoreMode(boolean restore) {
        postToRenderThread(() -> {
            restoreMode = restore;
            postFaceUpdate();
        });
    }

    public void setUseIt(boolean t) {
        postToRenderThread(() -> {
            textureEnabled = t;
            postFaceUpdate();
        });
    }

    public void setVertexes(float[] v) {
        // Runs on the caller's thread, not the render thread. The array is cloned, so later edits
        // to v do not reach rendering; v must not be null.
        vertexes = v.clone();
        postFaceUpdate();
    }

    public void clearRestoreState() {
        // Zeroing all three adjustments makes renderBackdrop skip the colour pass on the next
        // frame.
        postToRenderThread(() -> {
            restoreActive = false;
            rotation = 0;
            blurRadius = 0;
            shiftX = 0;
            postFaceUpdate();
        });
    }

    @Override
    public void processWithCallback(OnFinishListener callback) {
        exportResult(callback);
    }

    private void exportResult(OnFinishListener callback) {
        // Renders at imageWidth x imageHeight rather than the frame size and reads the result
        // while its target is bound. Only a valid bitmap is stored in EditHistory, and the
        // callback runs on every path.
        int w = imageWidth, h = imageHeight;
        if (baseTexture == null || maskTexture == null) {
            callback.onFinish();
            return;
        }
        Texture output = renderBackdrop(w, h);
        frameRenderer.bindTarget(output);
        Bitmap bmp = getResult();
        frameRenderer.unbind();
        output.release();
        if (BitmapUtil.isBitmapValid(bmp)) {
            EditHistory.getInstance().updateBitmap(bmp, false);
        }
        callback.onFinish();
    }

    public void enableRestore() {
        // rotation comes from the colours sampled by an earlier renderBackdrop, so it reflects the
        // last rendered frame; before any render, both samples are still unset. blurRadius and
        // shiftX get fixed values.
        postToRenderThread(() -> {
            restoreActive = true;
            rotation = ImageColorUtils.contrast(sourceCoords, targetCoords);
            blurRadius = 0.5f;
            shiftX = 0.5f;
            postFaceUpdate();
        });
    }

    public void setMaskBitmap(Bitmap bitmap, boolean autoRecycle) {
        // Same pattern as setBaseBitmap: invalid bitmaps are ignored, the old mask is released
        // first, and autoRecycle gives the bitmap up after upload.
        postToRenderThread(() -> {
            if ( !BitmapUtil.isBitmapValid(bitmap)) return;
            if (maskTexture != null) maskTexture.release();
            maskTexture = new Texture(bitmap);
            if (autoRecycle) bitmap.recycle();
            postFaceUpdate();
        });
    }
}
