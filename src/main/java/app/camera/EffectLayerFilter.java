/*
 * Renders the layers of the selected effect preset over camera frames. The effect, flavor and
 * layer adjusters come from the shared effect section and are applied through runSync; each apply
 * restarts the effect timeline. On each frame the matching flavor's layers are copied, and each
 * layer is checked against the current face and body tracking data. Layers whose data is missing
 * are dropped, and the rest are drawn as background layers by the EffectLayerRenderer. The inner
 * SubLayerFilter repeats the same selection to draw the foreground layers with the same renderer
 * and state.
 */
package app.camera;

import app.camera.state.CameraParamManager;
import app.camera.state.EffectSection;
import app.gl.ShowFilter2;
import app.gl4.Texture;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StyleGroupLayer;
import com.welnolix.perfectme.camera.data.EffectState;
import facedata.FaceFrame;
import preview.GlRenderer;
import texture.EffectLayerRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectLayerFilter extends LandmarkFilter {
    private EffectLayerRenderer cameraRenderer;
    private ShowFilter2 motionRenderer;
    private EffectBean effectBean;
    private String flavorId;
    /**
     * Replaced by a new list on every setEffect, so later changes to the caller's list do not
     * reach the renderer.
     */
    private List layerAdjusters = new ArrayList<>();
    private EffectSection settingsSource = CameraParamManager.getInstance().getStore().effect;
    /**
     * Millisecond timestamp of the last setEffect, or -1 before any. Motion layers and the redact
     * range measure playback from it.
     */
    private long startTime = -1;

    public EffectLayerFilter(GlRenderer renderHost) {
        super(renderHost);
        // Picks up the state already stored before listening, so the first frame does not wait for
        // a change.
        applyState(settingsSource.getState());
        
        // Every later change to the effect section re-applies the whole state, which also resets
        // startTime.
        settingsSource.addListener(() -> applyState(settingsSource.getState()));
        
        // Builds the renderers up front. processFrame calls this again, which recreates them after
        // release has cleared them.
        ensureRenderer();
    }

    @Override
    public void onSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        super.onSizeChanged(oldWidth, oldHeight, newWidth, newHeight);
        if (cameraRenderer != null) {
            cameraRenderer.setSize(oldWidth, oldHeight);
        }
    }

    @Override
    public void release() {
        super.release();
        // Fields are nulled after release so that a later ensureRenderer call builds fresh
        // renderers instead of reusing freed ones.
        if (cameraRenderer != null) {
            cameraRenderer.release();
            cameraRenderer = null;
        }
        if (motionRenderer != null) {
            motionRenderer.release();
            motionRenderer = null;
        }
    }

    public void applyState(EffectState state) {
        runSync(() -> {
            setEffect(state.effectBean, state.flavorId, state.layerAdjusters);
        });
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        // Takes our own reference so the caller keeps its input. Whatever current holds at the end
        // is returned owning exactly one reference.
        Texture current = input.retain();
        
        if (effectBean != null) {
            ensureRenderer();
            
            // This is a copy of the flavor's layer list, so filterValidLayers can remove entries
            // without altering the preset.
            List layers = getPresetLayers();
            // Layer type 1 (originRenderer) runs only while the effect heads recent list 1, and
            // layer type 25 (glowRenderer) only while it heads list 2.
            cameraRenderer.setLooping(settingsSource.isEnabledFor(1));
            cameraRenderer.setPaused(settingsSource.isEnabledFor(2));
            // Timeline is measured from startTime, which setEffect resets whenever the effect or
            // flavor changes.
            cameraRenderer.updateRedactRange(layers, startTime, System.currentTimeMillis());
            
            // The size test runs before pruning. filterValidLayers then removes the layers whose
            // data is missing and returns true, so the renderer receives only the prepared layers.
            if (layers != null && layers.size() != 0
                    && filterValidLayers(layers)) {
                Texture result = cameraRenderer.renderBackgroundLayers(current, null, 
                    width, height, layers, layerAdjusters);
                // The rendered texture replaces current, so the reference taken at entry is
                // dropped here.
                current.release();
                current = result;
            }
        }
        
        return current;
    }

    /**
     * Fills in per-frame tracking data on a layer and reports whether it can be drawn now. Sticker
     * layers (type 6) need frame files. For landmark type 2 or 3 they also need face or body data
     * with a non-zero first entry, and landmark types 4 to 6 are skipped. Type 7 is skipped only
     * for landmark type 4. Motion layers (type 8) need face data for landmark type 2, are skipped
     * for type 4, and get their play time. Style group layers (type 25) need at least one face.
     * Any other type passes.
     */
    private boolean prepareLayer(EffectLayerBean layer) {
        switch (layer.type) {
            case 6: {
                StickerEffectLayer stickerLayer = (StickerEffectLayer) layer;
                stickerLayer.initFrameFiles();
                if (!stickerLayer.hasFrames()) {
                    return false;
                }
                switch (layer.landmarkType) {
                    case 2:
                        float[] faceLandmarks = getFaceLandmarks();
                        // In these filters the first entry of the landmark array is the face
                        // count, so zero means no face was found.
                        if (faceLandmarks == null || faceLandmarks[0] == 0.0f) {
                            return false;
                        }
                        stickerLayer.faceLandmarks = faceLandmarks;
                        break;
                    case 3:
                        float[] bodyLandmarks = getBodyLandmarks();
                        if (bodyLandmarks == null || bodyLandmarks[0] == 0.0f) {
                            return false;
                        }
                        stickerLayer.bodyLandmarks = bodyLandmarks;
                        break;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                }
                break;
            }
            case 7: {
                if (layer.landmarkType == 4) {
                    return false;
                }
                break;
            }
            case 8: {
                MotionEffectLayer motionLayer = (MotionEffectLayer) layer;
                switch (layer.landmarkType) {
                    case 2: {
                        float[] faceLandmarks = getFaceLandmarks();
                        if (faceLandmarks == null || faceLandmarks[0] == 0.0f) {
                            return false;
                        }
                        motionLayer.faceLandmarks = faceLandmarks;
                        break;
                    }
                    case 4:
                        return false;
                }
                // Elapsed time since the effect was applied; e.g. startTime 1000 and now 4500 give
                // playTime 3500 ms.
                motionLayer.playTime = System.currentTimeMillis() - startTime;
                break;
            }
            case 25: {
                StyleGroupLayer styleGroupLayer = (StyleGroupLayer) layer;
                // Both values are assigned before the check, so even a layer rejected for having
                // no faces carries the latest tracking data.
                styleGroupLayer.faceArr = getFaceArr();
                styleGroupLayer.eyePupil = getEyePupil();
                FaceFrame faceArr = styleGroupLayer.faceArr;
                if (faceArr == null || faceArr.faceCount <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mutates the caller's list through its iterator, which is why getPresetLayers hands out a
     * copy.
     */
    private boolean filterValidLayers(List layers) {
        Iterator iterator = layers.iterator();
        while (iterator.hasNext()) {
            EffectLayerBean layer = (EffectLayerBean) iterator.next();
            if (!prepareLayer(layer)) {
                iterator.remove();
            }
        }
        return true;
    }

    public List getPresetLayers() {
        List result = null;
        // Returns null, not an empty list, when no effect or flavor is set, when no flavor id
        // matches, or when the matching preset has no layers. Callers test for null first.
        if (effectBean == null || flavorId == null) {
            return result;
        }
        for (EffectPreset preset : effectBean.flavors) {
            if (!flavorId.equals(preset.id)) {
                continue;
            }
            if (preset.layers == null) {
                return result;
            }
            List<EffectLayerBean> layers = new ArrayList<>(preset.layers.size());
            layers.addAll(preset.layers);
            return layers;
        }
        return result;
    }

    public void setEffect(EffectBean effectBean, String flavorId, List layerAdjusters) {
        this.effectBean = effectBean;
        this.flavorId = flavorId;
        // Restarting the clock makes motion layers and the redact range start from zero on every
        // apply, even when the same state is applied again.
        this.startTime = System.currentTimeMillis();
        this.layerAdjusters = new ArrayList();
        if (layerAdjusters != null) {
            this.layerAdjusters.addAll(layerAdjusters);
        }
    }

    public void ensureRenderer() {
        if (cameraRenderer == null) {
            // The renderer shares the host's EGL context and config. Its redact callback asks the
            // host to redraw.
            cameraRenderer = new EffectLayerRenderer(renderHost.getEglContext(), EffectLayerRenderer.MediaType2.CAMERA, renderHost.getConfig());
            cameraRenderer.setRedactListener(this::requestRedraw);
        }
        if (motionRenderer == null) {
            motionRenderer = new ShowFilter2();
        }
    }

    /**
     * Non-static inner class, so it reads the outer filter's effect, adjusters and renderer. It
     * draws the foreground layers. Only the outer processFrame updates looping, pause and the
     * redact range.
     */
    public class SubLayerFilter extends LandmarkFilter {
        public SubLayerFilter(GlRenderer renderHost) {
            super(renderHost);
        }

        @Override
        public Texture processFrame(Texture input, int width, int height) {
            Texture current = input.retain();
            
            if (effectBean != null) {
                ensureRenderer();
                
                List layers = getPresetLayers();
                if (layers != null && layers.size() != 0
                        && filterValidLayers(layers)) {
                    Texture result = cameraRenderer.renderForegroundLayers(current, null, 
                        width, height, layers, layerAdjusters);
                    current.release();
                    current = result;
                }
            }
            
            return current;
        }
    }
}
