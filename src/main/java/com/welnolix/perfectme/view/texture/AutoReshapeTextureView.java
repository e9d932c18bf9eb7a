package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLAutoReshapeActivity;
import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;
import com.welnolix.perfectme.data.BodyDataManager;
import com.welnolix.perfectme.data.BitmapManager;
import com.welnolix.perfectme.filter.body.StretchRenderer;
import com.welnolix.perfectme.helper.StepStacker;
import com.welnolix.perfectme.render.EffectRenderer;
import com.welnolix.perfectme.util.LogUtil;
import com.welnolix.video.redact.RedactStatus;

public class AutoReshapeTextureView extends BaseTextureView {

    public interface IndexProvider {
        int getIndex();
    }

    private AutoReshapeBean reshapeBean;
    private StretchRenderer stretchRenderer;
    private EffectRenderer effectRenderer;

    private StepStacker<GLAutoReshapeActivity.ReshapeStep> stepStacker;
    private IndexProvider indexProvider;

    public AutoReshapeTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void initStretchRenderer() {
            if (stretchRenderer == null) {
                stretchRenderer = new StretchRenderer(false);
            }
    }

    private void initCurTexture() {
            if (curTexture == null) {
                Bitmap bitmap = BitmapManager.getInstance().getScaledBitmap();
                curTexture = new Texture(bitmap);
            }
    }



    private void refresh() {
        requestDrawContent();

    }


    private void loadStep(int index) {
        GLAutoReshapeActivity.ReshapeStep step = getStep(index);
        if (step == null) {
            reshapeBean.clear();
        } else {
            reshapeBean.updateValue(ReshapeValueFactory.getReshapeValueAdapter(step.modeType), step.strength);
        }
    }

    public void initTextures() {
        initCurTexture();
        if (originTexture == null) {
            originTexture = new Texture(BitmapManager.getInstance().getScaledBitmap());
        }
    }

    /**
     * Re-posts itself onto the GL thread when called from elsewhere; the posted call passes
     * useFullBitmap, not hideTrace.
     */
    public void applyAllBodies(OnFinishListener listener, boolean hideTrace) {
        if (super.getGLLooper() != Looper.myLooper()) {
            runOnGLThread(() -> applyAllBodies(listener, useFullBitmap));
            return;
        }
        Texture origin = curTexture;
        if (origin != null) {
            origin.release();
        }
        curTexture = new Texture(hideTrace ? BitmapManager.getInstance().getBitmap() : BitmapManager.getInstance().getScaledBitmap());
        float[] slimFaceData = BodyDataManager.bodyData.get(indexProvider.getIndex());
        // Baking runs only when the selected body index is below the body count held in
        // slimFaceData[0].
        if (glResource != null && slimFaceData != null && RedactStatus.selectedBody < slimFaceData[0]) {
            Texture dstTexture;
            // Bake every other edited body into the base texture
            for (int i = 0; i < slimFaceData[0]; i++) {
                // Each step rendered replaces curTexture, so later bodies are stretched on top of
                // earlier ones.
                if (i != RedactStatus.selectedBody && hasReshape(i)) {
                    loadStep(i);
                    dstTexture = renderBody(true, i);
                    if (curTexture != null) {
                        curTexture.release();
                    }
                    curTexture = dstTexture;
                }
            }

            // Loads the selected body's step last so drawContent shows its current values.
            loadStep(RedactStatus.selectedBody);
            drawContent();
        }
        if (listener != null) {
            listener.onFinish();
        }
    }


    public void refreshAllBodies(OnFinishListener listener) {
        applyAllBodies(listener, false);
    }

    @Override
    public void drawContent() {
        try {
            if (renderSurface == null) {
                return;
            }

            Texture dst = renderBody(false, RedactStatus.selectedBody);
            drawTexture(dst);
            dst.release();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("MakeupTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onTextureAvailable() {
        if (reshapeBean == null) {
            reshapeBean = new AutoReshapeBean();
        }
    }

    @Override
    protected void onRelease() {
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
    public void initEffect() {
        drawContent();
        if (onTexInitListener != null) {
            runOnGLThread(() -> onTexInitListener.onTexInit(curTexture));
        }
    }

    public void setAutoReshapeCallback(IndexProvider callback) {
        indexProvider = callback;
    }

    @Override
    public void setOnTexInitListener(OnTexInitListener listener) {
        // If the texture already exists the listener is called right away on the GL thread and not
        // stored.
        if (curTexture != null && listener != null) {
            this.onTexInitListener = null;
            runOnGLThread(() -> listener.onTexInit(curTexture));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    public void setStepStacker(StepStacker<GLAutoReshapeActivity.ReshapeStep> stacker) {
        this.stepStacker = stacker;
    }


    public void setStretchIndex(int i) {
        runOnGLThread(() -> {
            if (stretchRenderer != null) {
                stretchRenderer.setStretchIndex(i);
            }
        });
    }

    public void loadBodyData() {
        runOnGLThread(() -> {
            initStretchRenderer();
            stretchRenderer.setBodyData(BodyDataManager.bodyData.get(Integer.valueOf(indexProvider.getIndex())), BodyDataManager.bodyParams.get(Integer.valueOf(indexProvider.getIndex())));
        });
    }

    @Nullable
    private GLAutoReshapeActivity.ReshapeStep getStep(int index) {
        if (stepStacker != null) {
            return stepStacker.getStep(index);
        }
        return null;
    }

    public boolean hasReshape(int index) {
        GLAutoReshapeActivity.ReshapeStep step = getStep(index);
        if (step == null) {
            return false;
        }
        // Compares modeType by reference, so only the same "NONE" string instance counts as none.
        return step.modeType != "NONE" && step.strength > 0.f;
    }

    @Override
    public void clearFrame() {
        super.clearFrame();
        initStretchRenderer();
        initTextures();
    }

    public void updateBean(AutoReshapeBean bean) {
        // Skips the redraw when nothing changed; reshapeBean must exist, which onTextureAvailable
        // ensures.
        if (bean.equals(reshapeBean)) {
            return;
        }
        reshapeBean.updateValue(bean);
        refresh();

    }

    /**
     * Also creates the renderer and textures through clearFrame; without showEdited or hideTrace
     * the original is returned as a copy the caller releases.
     */
    private Texture renderBody(boolean hideTrace, int curFaceIndex) {
        clearFrame();
        if (showEdited || hideTrace) {
            Texture texture = stretchRenderer.render(curFaceIndex, reshapeBean, curTexture, glResource);
            return texture;
        }
        return originTexture.copy();
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        // Renders the selected body at full resolution into a temporary frame buffer to read back
        // the result.
        OnFinishListener onFinish = () -> {
            if (effectRenderer == null) {
                effectRenderer = new EffectRenderer();
            }
            Texture dst = renderBody(true, RedactStatus.selectedBody);
            Texture temp = glResource.obtainTexture(imageWidth, imageHeight);
            glResource.bindFrameBuffer(temp);
            effectRenderer.draw(null, null, dst.getId());
            Bitmap result = getResult();
            glResource.unbindFrameBuffer();
            dst.release();
            temp.release();
            if (result != null) {
                BitmapManager.getInstance().setBitmap(result, false);
                listener.onFinish();

            }
        };
        applyAllBodies(onFinish, true);
    }
}
