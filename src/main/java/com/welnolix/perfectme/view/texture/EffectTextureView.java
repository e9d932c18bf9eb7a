/*
 * Renders a stack of effect layers over the primary frame for the preview and for export.
 * renderToTexture copies primaryFrame into an offscreen texture with blendHelper. When effectDirty
 * is set, it pushes the layers, effect id and adjusters to effectRenderer first. If layers exist
 * and useIt is on, checkLayers fills each layer with portrait data from PortraitCache and loads
 * the segment mask; effectRenderer then draws all layers before a final copy into a new texture.
 * onFrameUpdate shows that texture, while processImage reads it back into PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.shader2.RemoveFilter;
import app.gl4.Texture;
import app.gl4.RenderContext;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.BitmapUtils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.SegmentEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.portrait.PortraitCache;
import app.gl6.GlUtil;
import texture.EffectLayerRenderer;
import app.util6.ToastUtil;
import com.welnolix.video.bean.PortraitBean;

import java.util.List;

public class EffectTextureView extends BaseTextureView {

    private List<LayerAdjuster> adjusters;
    private Texture segmentMaskTexture;

    private EffectLayerRenderer effectRenderer;
    private RemoveFilter blendHelper;
    private RenderContext frameHelper;

    private String effectId;
    private List<EffectLayerBean> layers;
    private boolean useIt = true;

    private boolean effectDirty = false;

    public EffectTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills a layer with the portrait data that its type and landmarkType require, all read from
     * PortraitCache. It returns false as soon as any required piece is missing: a null array, an
     * array whose first value is zero or less, an empty segment path, an invalid bitmap, or a null
     * rect or contours. A false result makes checkLayers fail, so the frame renders without any
     * effects. Layer types other than 6, 7 and 8 pass through unchanged.
     */
    private boolean prepareLayer(EffectLayerBean layerSource) {
        switch (layerSource.type) {
            case 6:
                StickerEffectLayer stickerLayer = (StickerEffectLayer) layerSource;
                stickerLayer.initFrameFiles();
                if (stickerLayer.landmarkType == 2) { // 大头
                    float[] lmts = PortraitCache.getInstance().getMask();
                    // A first value of zero or less counts as no data, so an array starting with 0
                    // rejects the whole layer.
                    if (lmts == null || lmts[0] <= 0) {
                        return false;
                    }
                    stickerLayer.faceLandmarks = lmts;
                } else if (stickerLayer.landmarkType == 3) { // 大躯干
                    float[] landmarks = PortraitCache.getInstance().getSegmentData();
                    if (landmarks == null || landmarks[0] <= 0) {
                        return false;
                    }
                    stickerLayer.bodyLandmarks = landmarks;
                } else if (stickerLayer.landmarkType == 4) { // 轮廓
                    PortraitBean data = PortraitCache.getInstance().getPortrait();
                    if (data == null || TextUtils.isEmpty(data.segmentPath)) {
                        return false;
                    }
                    stickerLayer.segmentPath = data.segmentPath;
                } else if (stickerLayer.landmarkType == 5) { // 大躯干 + 轮廓
                    float[] robustFrame = PortraitCache.getInstance().getSegmentData();
                    if (robustFrame == null || robustFrame[0] <= 0) {
                        return false;
                    }
                    stickerLayer.bodyLandmarks = robustFrame;
                    PortraitBean data = PortraitCache.getInstance().getPortrait();
                    if (data == null || TextUtils.isEmpty(data.segmentPath)) {
                        return false;
                    }
                    stickerLayer.segmentPath = data.segmentPath;
                } else if (stickerLayer.landmarkType == 6) { // 大头 + 轮廓
                    // This case needs the face data and the segment path together, and fails on
                    // either one.
                    float[] landmarks = PortraitCache.getInstance().getMask();
                    if (landmarks == null || landmarks[0] <= 0) {
                        return false;
                    }
                    stickerLayer.faceLandmarks = landmarks;
                    PortraitBean data = PortraitCache.getInstance().getPortrait();
                    if (data == null || TextUtils.isEmpty(data.segmentPath)) {
                        return false;
                    }
                    stickerLayer.segmentPath = data.segmentPath;
                } else if (stickerLayer.landmarkType == 7) { // 头发mask
                    // The bitmap is assigned only when BitmapUtil accepts it as valid.
                    Bitmap hairBitmap = PortraitCache.getInstance().getBitmap();
                    if (!BitmapUtil.isValid(hairBitmap)) {
                        return false;
                    }
                    stickerLayer.hairMask = hairBitmap;
                }
                break;
            case 7:
                SegmentEffectLayer segmentLayer = (SegmentEffectLayer) layerSource;
                if (segmentLayer.landmarkType == 4) { // 轮廓
                    PortraitBean data = PortraitCache.getInstance().getPortrait();
                    if (data == null || TextUtils.isEmpty(data.segmentPath)) {
                        return false;
                    }
                    segmentLayer.segmentPath = data.segmentPath;
                }
                break;
            case 8:
                MotionEffectLayer motionLayer = (MotionEffectLayer) layerSource;
                // Contour motion needs the segment path, segmentRect and contours together.
                // segmentPath is assigned before the rect and contours are checked.
                if (layerSource.landmarkType == 4) { // 轮廓
                    PortraitBean data = PortraitCache.getInstance().getPortrait();
                    if (data == null || TextUtils.isEmpty(data.segmentPath)) {
                        return false;
                    }
                    motionLayer.segmentPath = data.segmentPath;
                    int[] segmentRect = data.segmentRect;
                    if (segmentRect == null) {
                        return false;
                    }
                    float[] contours = data.contours;
                    if (contours == null) {
                        return false;
                    }
                    motionLayer.rect = segmentRect;
                    motionLayer.contours = contours;
                } else if (motionLayer.landmarkType == 2) { // 大头
                    float[] lmts = PortraitCache.getInstance().getMask();
                    if (lmts == null || lmts[0] <= 0) {
                        return false;
                    }
                    motionLayer.faceLandmarks = lmts;
                }
                // checkLayers calls this on every render, so playTime is reset to bestTime on each
                // frame.
                motionLayer.playTime = motionLayer.bestTime;
                break;
        }
        return true;
    }

    private Texture renderToTexture(int width, int height) {
        // Lazily recreates any helper or texture that is missing, so this can run before
        // onInitFilters.
        releaseSurfaces();
        clearScreen();
        // primaryFrame is retained only while it is copied, and it is released again straight
        // after the copy.
        Texture currenTexture = primaryFrame.retain();
        // The effect renderer works on this fresh copy, and the copy is later released, so
        // primaryFrame itself is never handed to the renderer or released here.
        Texture src = frameHelper.obtain(width, height);
        frameHelper.bindTarget(src);
        blendHelper.apply(currenTexture.getId(), GlUtil.IDENTITY_MATRIX, null);
        frameHelper.unbind();
        currenTexture.release();

        // Pending changes from setEffectId, setLayers or onReleaseResources are pushed once, with
        // the copied frame as the source.
        if (effectDirty) {
            effectRenderer.updateRedactInfo(layers, effectId, src, adjusters);
            effectDirty = false;
        }

        if (layers != null && useIt) {
            // If any layer lacks its portrait data, or the segment mask cannot be loaded, the
            // effects are skipped and the plain copy is shown.
            if (checkLayers(layers)) {
                Texture retainTexture = this.effectRenderer.renderAll(
                        src,
                        segmentMaskTexture,
                        width,
                        height,
                        layers,
                        adjusters);
                // An id of -1 means the renderer produced no output, so src is kept in that case.
                if (retainTexture.getId() != -1) {
                    src.release();
                    src = retainTexture;
                }
            }
        }

        // The result goes into a new texture that the caller owns and must release.
        Texture frameTexture = frameHelper.obtain(width, height);
        frameHelper.bindTarget(frameTexture);
        blendHelper.apply(src.getId(), GlUtil.IDENTITY_MATRIX, null);
        frameHelper.unbind();
        src.release();
        return frameTexture;
    }

    @Override
    public void onFrameUpdate() {
        // Any failure while rendering shows a retry toast and finishes the screen, which relies on
        // the view's context being an Activity.
        try {
            if (previewSurface == null || primaryFrame == null) {
                return;
            }
            Texture frameTexture = renderToTexture(imageWidth, imageHeight);
            setFrame(frameTexture);
            frameTexture.release();
        } catch (Throwable throwable) {
            ToastUtil.showToast(((Activity) getContext()).getString(R.string.just_try_again));
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onReleaseResources() {
        if (frameHelper != null) {
            frameHelper.release();
            frameHelper = null;
        }
        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
            // A renderer built later starts without layer info, so this flag forces
            // updateRedactInfo to run again on the next render.
            effectDirty = true;
        }
        if (blendHelper != null) {
            blendHelper.release();
            blendHelper = null;
        }
        if (segmentMaskTexture != null) {
            segmentMaskTexture.release();
            segmentMaskTexture = null;
        }
    }

    @Override
    public void onInitFilters() {
        if (frameHelper == null) {
            frameHelper = new RenderContext();
        }
        if (effectRenderer == null) {
            // A null EGL context is passed when eglCore is absent. Only this path registers the
            // redraw listener and sets the renderer size.
            effectRenderer = new EffectLayerRenderer(eglCore == null ? null : eglCore.getEglContext(), EffectLayerRenderer.MediaType2.IMAGE, frameHelper);
            effectRenderer.setRedactListener(EffectTextureView.this::postFaceUpdate);
            effectRenderer.setSize(imageWidth, imageHeight);
        }
        if (blendHelper == null) {
            blendHelper = new RemoveFilter();
        }
        // When no frame exists yet, the backup bitmap from PageCache is used as the source image.
        if (primaryFrame == null) {
            Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(backupBitmap);
        }
        if (texInitListener != null) {
            // The listener receives primaryFrame on the render thread.
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    public void setAdjusters(List<LayerAdjuster> adjusters) {
        this.adjusters = adjusters;
    }

    public void setEffectId(String effectId) {
        // An unchanged id, including null compared with null, is ignored so it does not trigger
        // another push of layer info.
        if (TextUtils.equals(effectId, this.effectId)) {
            return;
        }
        this.effectId = effectId;
        effectDirty = true;
    }

    public void setLayers(List<EffectLayerBean> layers) {
        this.layers = layers;
        // Unlike setEffectId, this marks the effect dirty even when the same list is passed again.
        effectDirty = true;
    }

    public void setUseIt(boolean useIt) {
        this.useIt = useIt;
        // This only redraws; toggling the flag does not push layer info again.
        postFaceUpdate();
    }

    public void releaseSurfaces() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (frameHelper == null) {
            frameHelper = new RenderContext();
        }
        if (effectRenderer == null) {
            effectRenderer = new EffectLayerRenderer(eglCore.getEglContext(), EffectLayerRenderer.MediaType2.IMAGE, frameHelper);
        }
        if (blendHelper == null) {
            blendHelper = new RemoveFilter();
        }

    }

    /**
     * Returns true for a null list. The segment mask is decoded once and kept until
     * onReleaseResources. With no cached portrait the mask stays null and the check passes. A
     * portrait with an empty path, or a file that does not decode to a valid bitmap, fails the
     * check.
     */
    private boolean checkLayers(List<EffectLayerBean> layers) {
        if (layers == null) {
            return true;
        }
        for (EffectLayerBean layer : layers) {
            if (!prepareLayer(layer)) {
                return false;
            }
        }
        if (segmentMaskTexture == null) {
            if (PortraitCache.getInstance().getPortrait() != null) {
                String segmentMaskPath = PortraitCache.getInstance().getPortrait().segmentPath;
                if (!TextUtils.isEmpty(segmentMaskPath)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(segmentMaskPath);
                    if (!BitmapUtil.isValid(bitmap)) {
                        return false;
                    }
                    segmentMaskTexture = new Texture(bitmap);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private void processImage(OnFinishListener listener) {
        // The renderer is resized to the full image before rendering.
        effectRenderer.setSize(imageWidth, imageHeight);
        Texture texture = renderToTexture(imageWidth, imageHeight);
        frameHelper.bindTarget(texture);
        // The result is read while the rendered texture is bound as the target.
        Bitmap result = getResult();
        frameHelper.unbind();
        texture.release();
        if (BitmapUtil.isValid(result)) {
            PageCache.getInstance().updateBitmap(result, false);
        }
        // The listener is called even when the result is invalid and PageCache is left as it was.
        listener.onFinish();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        processImage(listener);
    }
}
