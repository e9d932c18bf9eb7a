/*
 * Shows an automatic body-reshape preview on a GL texture view and exports it. Each body's latest
 * reshape step comes from stepStacker and is loaded into reshapeBean. applyAllBodies bakes every
 * other reshaped body into primaryFrame, one stretch on top of another. renderBody then stretches
 * the selected body over that base, or returns the unedited secondaryFrame when showEdited is off.
 * processWithCallback bakes on the full bitmap, draws the selected body, and writes the read-back
 * bitmap into EditHistory. Most work is posted to the render thread.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;
import app.reshape3.ReshapeProcessor;

import com.welnolix.perfectme.activity.gledit.GLAutoReshapeActivity;
import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.gl.EffectRenderer;
import com.welnolix.perfectme.util.LogUtil;
import com.welnolix.video.redact.RedactStatus;

public class AutoReshapeTextureView extends BaseTextureView {

    /**
     * Supplies the key used to look up body and face landmarks in FaceDataCache.
     */
    public interface IndexProvider {
        int getIndex();
    }

    private AutoReshapeBean reshapeBean;
    private ReshapeProcessor stretchRenderer;
    private EffectRenderer effectRenderer;

    /**
     * Step history per body; loadStep reads the last step recorded for a body index.
     */
    private HistoryStack<GLAutoReshapeActivity.ReshapeStep> stepStacker;
    private IndexProvider indexProvider;
    private boolean useFullBitmap;

    public AutoReshapeTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void initStretchRenderer() {
            if (stretchRenderer == null) {
                stretchRenderer = new ReshapeProcessor();
            }
    }

    private void initCurTexture() {
            if (primaryFrame == null) {
                // Built lazily from the scaled bitmap; applyAllBodies replaces it with a baked
                // base.
                Bitmap bitmap = EditHistory.getInstance().getScaledBitmap();
                primaryFrame = new Texture(bitmap);
            }
    }



    private void refresh() {
        postFaceUpdate();

    }


    private void loadStep(int index) {
        GLAutoReshapeActivity.ReshapeStep step = getStep(index);
        // A body with no recorded step clears the bean, so it renders without reshape.
        if (step == null) {
            reshapeBean.clear();
        } else {
            reshapeBean.updateValue(ReshapeValueFactory.getReshapeValueAdapter(step.modeType), step.strength);
        }
    }

    public void initTextures() {
        initCurTexture();
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(EditHistory.getInstance().getScaledBitmap());
        }
    }

    public void applyAllBodies(OnFinishListener listener, boolean hideTrace) {
        // Off the GL thread, the call is reposted to the render thread and returns at once, so the
        // listener runs later.
        if (super.getGLLooper() != Looper.myLooper()) {
            postToRenderThread(() -> applyAllBodies(listener, useFullBitmap));
            return;
        }
        Texture origin = primaryFrame;
        if (origin != null) {
            origin.release();
        }
        // Releases the old base, then builds a new one from the full bitmap when hideTrace is set,
        // otherwise from the scaled one.
        primaryFrame = new Texture(hideTrace ? EditHistory.getInstance().getBitmap() : EditHistory.getInstance().getScaledBitmap());
        float[] slimFaceData = FaceDataCache.bodyLandmarksById.get(indexProvider.getIndex());
        // The first value of the landmark array bounds the body loop. Baking needs the frame
        // renderer and a selected body below that count.
        if (frameRenderer != null && slimFaceData != null && RedactStatus.selectedBody < slimFaceData[0]) {
            Texture dstTexture;
            // Bake every other edited body into the base texture
            for (int i = 0; i < slimFaceData[0]; i++) {
                // Each step rendered replaces primaryFrame, so later bodies are stretched on top of
                // earlier ones.
                if (i != RedactStatus.selectedBody && hasReshape(i)) {
                    loadStep(i);
                    dstTexture = renderBody(true, i);
                    if (primaryFrame != null) {
                        primaryFrame.release();
                    }
                    primaryFrame = dstTexture;
                }
            }

            // Loads the selected body's step last so onFrameUpdate shows its current values.
            loadStep(RedactStatus.selectedBody);
            onFrameUpdate();
        }
        // Runs even when nothing was baked.
        if (listener != null) {
            listener.onFinish();
        }
    }


    public void refreshAllBodies(OnFinishListener listener) {
        // A rebake on the preview-size bitmap.
        applyAllBodies(listener, false);
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface == null) {
                return;
            }

            // Uses whatever step is currently loaded in reshapeBean; the texture is released after
            // setFrame.
            Texture dst = renderBody(false, RedactStatus.selectedBody);
            setFrame(dst);
            dst.release();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("MakeupTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onSurfaceReady() {
        // Created once and kept across surface recreation, because updateBean and loadStep write
        // into it.
        if (reshapeBean == null) {
            reshapeBean = new AutoReshapeBean();
        }
    }

    @Override
    protected void onReleaseResources() {
        if (stretchRenderer != null) {
            stretchRenderer.release();
            stretchRenderer = null;
        }
        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
        }
    }

    @Override
    public void onInitFilters() {
        // Draws first, which creates the textures through clearScreen, so texInitListener receives
        // a built primaryFrame.
        onFrameUpdate();
        if (texInitListener != null) {
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    public void setAutoReshapeCallback(IndexProvider callback) {
        indexProvider = callback;
    }

    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        // If the base already exists, the listener fires on the render thread and is not kept.
        // Otherwise it is stored for onInitFilters.
        if (primaryFrame != null && listener != null) {
            this.texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    public void setStepStacker(HistoryStack<GLAutoReshapeActivity.ReshapeStep> stacker) {
        this.stepStacker = stacker;
    }


    public void setStretchIndex(int faceIndex) {
        // Applied on the render thread, and ignored if the renderer has not been created yet.
        postToRenderThread(() -> {
            if (stretchRenderer != null) {
                stretchRenderer.setFaceIndex(faceIndex);
            }
        });
    }

    public void loadBodyData() {
        // Creates the renderer if needed, then gives it the body and face landmarks for the
        // provider's index, so indexProvider must be set first.
        postToRenderThread(() -> {
            initStretchRenderer();
            stretchRenderer.setPoints(FaceDataCache.bodyLandmarksById.get(Integer.valueOf(indexProvider.getIndex())), FaceDataCache.faceLandmarksById.get(Integer.valueOf(indexProvider.getIndex())));
        });
    }

    @Nullable
    private GLAutoReshapeActivity.ReshapeStep getStep(int index) {
        // Without a stacker every body counts as having no step.
        if (stepStacker != null) {
            return stepStacker.peekLastOf(index);
        }
        return null;
    }

    public boolean hasReshape(int index) {
        GLAutoReshapeActivity.ReshapeStep step = getStep(index);
        // No recorded step means no reshape; a step needs a positive strength to count.
        if (step == null) {
            return false;
        }
        return step.modeType != "NONE" && step.strength > 0.f;
    }

    @Override
    public void clearScreen() {
        // Besides clearing, makes sure the renderer and textures exist, so every renderBody starts
        // with them in place.
        super.clearScreen();
        initStretchRenderer();
        initTextures();
    }

    public void updateBean(AutoReshapeBean bean) {
        // Skips the redraw when nothing changed; reshapeBean must exist, which onSurfaceReady
        // ensures.
        if (bean.equals(reshapeBean)) {
            return;
        }
        // Copies the values into the existing bean rather than replacing it, then posts a redraw.
        reshapeBean.updateValue(bean);
        refresh();

    }

    /**
     * Also creates the renderer and textures through clearScreen; without showEdited or hideTrace
     * the original is returned as a copy the caller releases.
     */
    private Texture renderBody(boolean hideTrace, int curFaceIndex) {
        clearScreen();
        if (showEdited || hideTrace) {
            return stretchRenderer.process(curFaceIndex, reshapeBean, primaryFrame, frameRenderer);
        }
        return secondaryFrame.retain();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        OnFinishListener onFinish = () -> {
            if (effectRenderer == null) {
                effectRenderer = new EffectRenderer();
            }
            Texture dst = renderBody(true, RedactStatus.selectedBody);
            // Draws into a temporary target of imageWidth by imageHeight so getResult reads it
            // back, then unbinds and frees both textures.
            Texture temp = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(temp);
            effectRenderer.draw(null, null, dst.getId());
            Bitmap result = getResult();
            frameRenderer.unbind();
            dst.release();
            temp.release();
            // The listener is called only when a bitmap was read back.
            if (result != null) {
                EditHistory.getInstance().updateBitmap(result, false);
                listener.onFinish();

            }
        };
        // Bakes the other bodies on the full bitmap first; onFinish then renders the selected body
        // on that base.
        applyAllBodies(onFinish, true);
    }
}
