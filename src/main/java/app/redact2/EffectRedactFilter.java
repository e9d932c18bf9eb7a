/*
 * Renders time-based effect layers over video frames. Time events (seek, play ticks, refresh,
 * setCurrentTime) go to renderAtTime, which on the host's encode thread finds the segment holding
 * that time, fills its layers with elapsed time and landmark or mask data, and passes it to the
 * layer renderer. At draw time applyEffect repeats the lookup for currentTime, builds an optional
 * mask texture and renders through dispatchRender. The inner mode filters share this instance's
 * state and switch renderMode around a call to the outer applyEffect, so background and foreground
 * layers can be drawn as separate passes.
 */
package app.redact2;

import app.gl.ShowFilter2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welnolix.perfectme.util.BitmapUtils;
import app.gl4.Texture;

import beauty.BeautyProcessor;

import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.SegmentEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.EffectRedactInfo;
import com.welnolix.video.redact.segments.EffectSegments;

import facedata.TextRange;

import java.util.List;

import app.gl6.GlUtil;

import android.opengl.EGL14;

import preview.BaseDrawer;
import preview.GlRenderer;

import texture.EffectLayerRenderer;

public class EffectRedactFilter extends BaseLandmarkFilter {
    /**
     * 0 renders every layer, 1 background layers and 2 foreground layers; set only for the length
     * of one inner-filter applyEffect call.
     */
    private int renderMode;
    private boolean enabled;
    private EffectLayerRenderer videoProcessor;
    private ShowFilter2 textureRenderer;
    /**
     * Written by renderAtTime's runnable and read by getLandmarkFlags, so the flags follow the
     * last rendered segment.
     */
    private RedactSegment currentSegment;
    private EffectSegments effectSegments;
    /**
     * GL texture id reused for every mask upload; -1 until the first upload.
     */
    private int overlayTexture = -1;
    private Object lock = new Object();
    private boolean forceRedraw = false;

    public EffectRedactFilter(BaseDrawer drawer) {
        super(drawer);
        effectSegments = RedactSegmentPool.getInstance().getEffectSegments();
    }

    /**
     * Copies per-layer tracking data for currentTime into the layer, chosen by the layer's type
     * and landmarkType. For a sticker layer with landmarkType 4 a missing or unlabelled mask
     * leaves the earlier segmentPath in place, whereas 5 and 6 clear it.
     */
    private void applyLandmarks(EffectLayerBean layer) {
        switch (layer.type) {
            case 6:
                StickerEffectLayer stickerEffectLayer = (StickerEffectLayer) layer;
                stickerEffectLayer.initFrameFiles();
                if (layer.landmarkType == 2) {
                    stickerEffectLayer.faceLandmarks = getLandmarkPoints(currentTime);
                } else if (layer.landmarkType == 3) {
                    stickerEffectLayer.bodyLandmarks = getPointsAt(currentTime);
                } else if (layer.landmarkType == 4) {
                    TextRange maskRange = getMaskNear(currentTime);
                    if (maskRange != null && !TextUtils.isEmpty(maskRange.label)) {
                        stickerEffectLayer.segmentPath = maskRange.label;
                    }
                } else if (layer.landmarkType == 5) {
                    stickerEffectLayer.bodyLandmarks = getPointsAt(currentTime);
                    TextRange maskRange = getMaskNear(currentTime);
                    if (null == maskRange || TextUtils.isEmpty(maskRange.label)) {
                        stickerEffectLayer.segmentPath = null;
                    } else {
                        stickerEffectLayer.segmentPath = maskRange.label;
                    }
                } else if (layer.landmarkType == 6) {
                    stickerEffectLayer.faceLandmarks = getLandmarkPoints(currentTime);
                    TextRange maskRange = getMaskNear(currentTime);
                    if (null == maskRange || TextUtils.isEmpty(maskRange.label)) {
                        stickerEffectLayer.segmentPath = null;
                    } else {
                        stickerEffectLayer.segmentPath = maskRange.label;
                    }
                } else if (layer.landmarkType == 7) {
                    stickerEffectLayer.hairMask = null;
                }
                break;
            case 7:
                SegmentEffectLayer segmentEffectLayer = (SegmentEffectLayer) layer;
                if (layer.landmarkType == 4) {
                    TextRange maskRange = getMaskNear(currentTime);
                    if (null == maskRange || TextUtils.isEmpty(maskRange.label)) {
                        segmentEffectLayer.segmentPath = null;
                    } else {
                        segmentEffectLayer.segmentPath = maskRange.label;
                    }
                }

                break;
            case 8:
                MotionEffectLayer motionEffectLayer = (MotionEffectLayer) layer;
                if (layer.landmarkType == 4) {
                    TextRange maskRange = getMaskNear(currentTime);
                    if (null == maskRange || TextUtils.isEmpty(maskRange.label)) {
                        motionEffectLayer.segmentPath = null;
                    } else {
                        motionEffectLayer.segmentPath = maskRange.label;
                    }
                    // The rect is taken from the mask range even when its label is empty, and
                    // cleared only when no range exists.
                    if (null != maskRange) {
                        motionEffectLayer.rect = maskRange.indices;
                    } else {
                        motionEffectLayer.rect = null;
                    }
                } else if (layer.landmarkType == 2) {
                    motionEffectLayer.faceLandmarks = getLandmarkPoints(currentTime);
                }
                // Runs for every motion layer, whatever its landmarkType.
                motionEffectLayer.playTime = motionEffectLayer.bestTime;
                break;
        }
    }

    /**
     * Stamps each layer with its offset into the segment, e.g. currentTime 5000000 and segment
     * start 2000000 give 3000000. The landmark lookups use the currentTime field, not a time
     * passed to renderAtTime. It returns true in every case, so callers' conditions depend only on
     * their other checks.
     */
    private boolean updateLayers(RedactSegment seg, List<EffectLayerBean> layers) {
        long relativeTime = currentTime - seg.startTime;
        for (EffectLayerBean layer : layers) {
            layer.elapsedTimeUs = relativeTime;
            applyLandmarks(layer);
        }
        return true;
    }

    /**
     * Must run on the GL thread with a current EGL context, since the renderer is built on
     * eglGetCurrentContext; until applyEffect first calls this, renderAtTime does nothing. After
     * release both objects are null and get recreated here.
     */
    private void ensureResources() {
        if (null == videoProcessor) {
            videoProcessor = new EffectLayerRenderer(
                    EGL14.eglGetCurrentContext(),
                    EffectLayerRenderer.MediaType2.VIDEO,
                    glContext
            );
            videoProcessor.setSize(viewWidth, viewHeight);
            videoProcessor.setRedactListener(this::requestRedraw);
        }
        if (null == textureRenderer) {
            textureRenderer = new ShowFilter2();
        }
    }

    /**
     * The first layer with landmarkType 4, 5 or 6 decides the mask and the loop ends there; with
     * no such layer, or if the mask bitmap cannot be loaded, the result is null. The caller owns a
     * returned texture and must release it.
     */
    private Texture buildMaskTexture(Texture input, List<EffectLayerBean> layers) {
        for (EffectLayerBean layer : layers) {
            if (layer.landmarkType == 4
                    || layer.landmarkType == 5
                    || layer.landmarkType == 6) {
                TextRange maskRange = getMaskNear(currentTime);
                if (null == maskRange || TextUtils.isEmpty(maskRange.label)) {
                    return applyMaskBitmap(input, null, BeautyProcessor.ModelType.SEGMENT, true);
                } else {
                    Bitmap bitmap = BitmapUtils.loadScaledBitmap(maskRange.label);
                    if (null == bitmap) {
                        return null;
                    }
                    // crop the mask size to the view's aspect ratio
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // The mask is cut to the view ratio: a 1000x1000 bitmap under a 1920x1080 view
                    // (ratio 1.78) becomes 1000x562, under 1080x1920 (ratio 0.5625) it becomes
                    // 562x1000, and a square view keeps it unchanged.
                    float bitmapRatio = viewWidth / (float) viewHeight;
                    if (bitmapRatio > 1.0f) {
                        bitmapHeight = (int) (bitmapWidth / bitmapRatio);
                    } else if (bitmapRatio < 1.0f) {
                        bitmapWidth = (int) (bitmapHeight * bitmapRatio);
                    }
                    overlayTexture = GlUtil.updateTexture(bitmap, overlayTexture, true);
                    Texture tex = glContext.obtainCompact(bitmapWidth, bitmapHeight);
                    glContext.bindTarget(tex);
                    textureRenderer.draw(overlayTexture, null, null);
                    glContext.unbind();
                    return tex;
                }
            }
        }
        return null;
    }

    /**
     * Only landmarkType 2 and 6 need face data: the points must exist, be non-empty and have a
     * non-zero first value. Every other type passes, though the lookup still runs.
     */
    public boolean hasLandmarkData(EffectLayerBean layer) {
        float[] faceLandmarks = getLandmarkPoints(currentTime);
        if (layer.landmarkType == 2
                || layer.landmarkType == 6) {
            return faceLandmarks != null && faceLandmarks.length != 0 && faceLandmarks[0] != 0.0f;
        } else {
            return true;
        }
    }

    /**
     * ORs one bit per kind of tracking the current segment's flavor layers need: 1 for types 2 and
     * 6, 2 for types 3 and 5, 4 for type 4. Layers of types 2 and 4 give 5. With no segment,
     * effect bean or flavor the result is 0.
     */
    public int getLandmarkFlags() {
        int ret = 0;
        if (null != currentSegment && null != currentSegment.editInfo) {
            EffectRedactInfo effectInfo = (EffectRedactInfo) currentSegment.editInfo;
            if (null == effectInfo.effectBean) {
                return ret;
            }
            EffectPreset flavor = effectInfo.effectBean.getFlavorById(effectInfo.flavorId);
            if (null == flavor) {
                return ret;
            }
            for (EffectLayerBean layer : flavor.layers) {
                switch (layer.landmarkType) {
                    case 3:
                    case 5:
                        ret = ret | 2;
                        break;
                    case 4:
                        ret = ret | 4;
                        break;
                    case 2:
                    case 6:
                        ret = ret | 1;
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * The lookup and layer update run later on the encode thread, so currentSegment changes there.
     * When the segment's layer list is null the short-circuit skips updateLayers but still passes
     * the segment to the renderer.
     */
    public void renderAtTime(final long time, boolean sync) {
        if (!enabled) return;
        Runnable runnable = () -> {
            if (videoProcessor != null) {
                currentSegment = effectSegments.findContainTimeSegment(time, 0);
                if (currentSegment != null
                        && currentSegment.editInfo != null) {
                    EffectRedactInfo effectRedactInfo = (EffectRedactInfo) currentSegment.editInfo;
                    List<EffectLayerBean> layers = effectRedactInfo.getEffectLayers();
                    if (layers == null || updateLayers(currentSegment, layers)) {
                        videoProcessor.setRedactSegment(currentSegment, time, sync, forceRedraw);
                    }
                }
            }
        };
        if (sync) {
            runSync(runnable);
        } else {
            postRender(runnable);
        }
    }

    protected Texture dispatchRender(EffectLayerRenderer videoProcessor, Texture input, Texture mask, int width, int height, List<EffectLayerBean> layers, List<LayerAdjuster> adjusters) {
        switch (renderMode) {
            case 1:
                return videoProcessor.renderBackgroundLayers(input, mask, width, height, layers, adjusters);
            case 2:
                return videoProcessor.renderForegroundLayers(input, mask, width, height, layers, adjusters);
            default:
                return videoProcessor.renderAll(input, mask, width, height, layers, adjusters);
        }
    }

    /**
     * A renderer created later picks up the stored viewWidth and viewHeight in ensureResources
     * instead.
     */
    @Override
    public void onSizeChanged(int vw, int vh, int tw, int th) {
        super.onSizeChanged(vw, vh, tw, th);
        if (videoProcessor != null) {
            videoProcessor.setSize(vw, vh);
        }
    }

    /**
     * The redraw request lets the toggle show without waiting for the next time event.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        requestRedraw();
    }

    @Override
    public void release() {
        super.release();
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
        if (videoProcessor != null) {
            videoProcessor.release();
            videoProcessor = null;
        }
    }

    @Override
    public void onSeek(long t) {
        renderAtTime(t, false);
    }

    @Override
    public void onPlayTick(long srcT, long st, long et, long drt) {
        renderAtTime(srcT, false);
    }

    @Override
    public void onPlayTickSync(long srcT, long st, long et, long drt) {
        renderAtTime(srcT, true);
    }

    /**
     * Re-renders at the stored currentTime; the argument is not used.
     */
    @Override
    public void onTimeSync(long t) {
        renderAtTime(currentTime, false);
    }

    @Override
    public void onRefresh() {
        renderAtTime(currentTime, false);
    }

    /**
     * Output ownership: out starts as a retained input, and when rendering happens that reference
     * is dropped for the renderer's result. Disabled state, no segment or an empty layer list
     * return the retained input untouched. The mask may be null when passed to the renderer and is
     * released once it has drawn.
     */
    @Override
    public final Texture applyEffect(Texture input, int width, int height) {
        ensureResources();
        Texture out = input.retain();
        RedactSegment seg = effectSegments.findContainTimeSegment(currentTime, 0);
        if (enabled && seg != null && seg.editInfo != null) {
            EffectRedactInfo mergeInfo = (EffectRedactInfo) seg.editInfo;
            List<EffectLayerBean> layers = mergeInfo.getEffectLayers();
            List<LayerAdjuster> adjusters = ((EffectRedactInfo) seg.editInfo).adjusters;
            if (layers != null && layers.size() != 0
                    && updateLayers(seg, layers)) {
                Texture mask = buildMaskTexture(input, layers);
                Texture result = dispatchRender(videoProcessor, input, mask, width, height, layers, adjusters);
                out.release();
                if (null != mask) {
                    mask.release();
                }
                out = result;
            }
        }
        return out;
    }

    /**
     * Each time change also schedules an async render for the new time.
     */
    @Override
    public void setCurrentTime(long currentT) {
        super.setCurrentTime(currentT);
        renderAtTime(currentT, false);
    }


    /**
     * Inner class, so it must be created from an EffectRedactFilter instance; it renders that
     * instance's background layers.
     */
    public class FirstModeFilter extends ForwardingFilter {

        public FirstModeFilter(GlRenderer renderHost) {
            super(renderHost);
        }

        @Override
        public Texture applyEffect(Texture input, int width, int height) {
            // 直接返回由它接管的结果纹理
            renderMode = 1;
            Texture result = EffectRedactFilter.this.applyEffect(input, width, height);
            // Resetting to 0 keeps the outer filter's own applyEffect drawing all layers; because
            // renderMode is shared, calls from the two mode filters must not overlap.
            renderMode  = 0;
            return result;
        }
    }

    /**
     * Same pattern as FirstModeFilter, with mode 2 for the foreground layers.
     */
    public class SecondModeFilter extends ForwardingFilter {

        public SecondModeFilter(GlRenderer renderHost) {
            super(renderHost);
        }

        @Override
        public Texture applyEffect(Texture input, int width, int height) {
            // 直接返回由它接管的结果纹理
            renderMode = 2;
            Texture result = EffectRedactFilter.this.applyEffect(input, width, height);
            renderMode  = 0;
            return result;
        }
    }

    /**
     * Routes lifecycle and time events to the outer filter so a mode filter behaves like it in the
     * host's chain. Size, release and attach also run the base method to keep the wrapper's own
     * fields; the time events skip it and change only the outer state.
     */
    public abstract class ForwardingFilter extends BaseEffectFilter {


        public ForwardingFilter(GlRenderer renderHost) {
            super(renderHost);
        }

        @Override
        protected void requestRedraw() {
            EffectRedactFilter.this.requestRedraw();
        }

        @Override
        public void onSizeChanged(int vw, int vh, int tw, int th) {
            super.onSizeChanged(vw, vh, tw, th);
            EffectRedactFilter.this.onSizeChanged(vw, vh, tw, th);
        }

        @Override
        public void release() {
            super.release();
            // Releasing either mode filter also frees the outer filter's shared renderers; the
            // next applyEffect on any of them rebuilds them.
            EffectRedactFilter.this.release();
        }

        @Override
        public void onAttach() {
            super.onAttach();
            EffectRedactFilter.this.onAttach();
        }

        @Override
        public void onSeek(long t) {
            EffectRedactFilter.this.onSeek(t);
        }

        @Override
        public void onPlayTick(long t, long st, long et, long drt) {
            EffectRedactFilter.this.onPlayTick(t, st, et, drt);
        }

        @Override
        public void onPlayTickSync(long t, long st, long et, long drt) {
            EffectRedactFilter.this.onPlayTickSync(t, st, et, drt);
        }

        @Override
        public void onTimeSync(long t) {
            EffectRedactFilter.this.onTimeSync(t);
        }

        @Override
        public void onRefresh() {
            EffectRedactFilter.this.onRefresh();
        }

        @Override
        public void setCurrentTime(long t) {
            EffectRedactFilter.this.setCurrentTime(t);
        }

        @Override
        public void setStartTime(long t) {
            EffectRedactFilter.this.setStartTime(t);
        }
    }
}
