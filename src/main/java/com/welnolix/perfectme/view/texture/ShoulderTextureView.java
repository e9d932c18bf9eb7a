package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl.filter.BodyWarpFilter;
import app.gl4.Texture;
import app.gl6.GlRenderer;
import app.util6.Logger;

import com.welnolix.perfectme.activity.gledit.GLShoulderActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.video.redact.RedactStatus;

import java.util.List;

/**
 * Neck, shoulder and broad (square) shoulder of every detected body through BodyWarpFilter, with
 * the shoulder level halved as the auto reshape does. The selected body uses the live params, the
 * other bodies the last step of their own stack.
 */
public class ShoulderTextureView extends BaseTextureView {

    public interface ShoulderCallback {
        int getShoulderKey();
    }

    private BodyWarpFilter shoulderFilter;
    private GlRenderer copyFilter;
    private GLShoulderActivity.ShoulderParams shoulderParams;
    private HistoryStack stepStacker;
    private ShoulderCallback shoulderCallback;
    private boolean useFullImage;
    /**
     * One buffer is reused for every body. Each body's 34 points are copied into it before the
     * filter reads them.
     */
    private final float[] bodyPoints = new float[34];

    public ShoulderTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyParams(GLShoulderActivity.ShoulderParams params) {
        // A copy, so later edits on the main thread don't change what the render thread draws.
        shoulderParams = new GLShoulderActivity.ShoulderParams(params);
        postFaceUpdate();
    }

    public void setStepStacker(HistoryStack stacker) {
        this.stepStacker = stacker;
    }

    public void setShoulderCallback(ShoulderCallback callback) {
        this.shoulderCallback = callback;
    }

    private void ensureTextures() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(useFullImage
                    ? EditHistory.getInstance().getCurrentBitmap()
                    : EditHistory.getInstance().getScaledBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(EditHistory.getInstance().getScaledBitmap());
        }
    }

    private GLShoulderActivity.ShoulderParams getParams(int body) {
        // The selected body follows the live sliders. With no stacker, every body uses them.
        if (body == RedactStatus.selectedBody || stepStacker == null) {
            return shoulderParams;
        }
        List stack = (List) stepStacker.getStacksByKey().get(body);
        // Null when the body has no steps yet; renderShoulders then skips that body.
        return stack == null || stack.isEmpty() ? null : (GLShoulderActivity.ShoulderParams) stack.get(stack.size() - 1);
    }

    /**
     * Returns a texture the caller owns. Without input or a forced render the scaled original is
     * shown.
     */
    private Texture renderShoulders(boolean force) {
        clearScreen();
        // Export passes force, so it renders even while the compare view is held.
        if (!force && (!inputEnabled || !showEdited)) {
            return secondaryFrame.retain();
        }
        Texture working = primaryFrame.retain();
        // The preview renders at output size, and the export at the full picture's size.
        int w = useFullImage ? working.getWidth() : outputWidth;
        int h = useFullImage ? working.getHeight() : outputHeight;
        // The stored data is a body count followed by 34 floats per body.
        float[] data = shoulderCallback == null ? null : (float[]) ResourceCache.segmentCache.get(shoulderCallback.getShoulderKey());
        // For example, data = [2, 34 floats, 34 floats] has length 69 and gives 2 bodies. Empty or
        // missing data gives 0 bodies.
        int bodies = data == null || data.length == 0 ? 0 : (int) data[0];
        for (int i = 0; i < bodies; i++) {
            GLShoulderActivity.ShoulderParams params = getParams(i);
            // Body i needs 1 + (i + 1) * 34 entries. For example, body 1 needs 69, so a short
            // array skips that body instead of reading past the end.
            if (params == null || !params.hasChanges() || 1 + (i + 1) * 34 > data.length) continue;
            System.arraycopy(data, 1 + i * 34, bodyPoints, 0, 34);
            // The filter is shared by all bodies, so it is reset to keep one body's settings from
            // carrying over to the next.
            shoulderFilter.resetParams();
            shoulderFilter.setSize(w, h);
            shoulderFilter.setNeckScale(params.neckLevel);
            shoulderFilter.setShoulderScale(params.shoulderLevel / 2f);
            shoulderFilter.setAngleShoulderScale(params.broadLevel);
            shoulderFilter.updateFromLandmarks(bodyPoints);
            // Drawn into a copy, so pixels the filter leaves out keep the source image.
            Texture next = frameRenderer.obtainCopy(working);
            frameRenderer.bindTarget(next);
            shoulderFilter.render(working.getId());
            frameRenderer.unbind();
            working.release();
            // Each pass feeds the next, so every body's warp is stacked on the ones before it.
            working = next;
        }
        return working;
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface != null) {
                Texture work = renderShoulders(false);
                setFrame(work);
                work.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ShoulderTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onReleaseResources() {
        if (shoulderFilter != null) {
            shoulderFilter.release();
            shoulderFilter = null;
        }
        if (copyFilter != null) {
            copyFilter.release();
            copyFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        onFrameUpdate();
        if (texInitListener != null) {
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        // When the texture already exists the listener runs once on the render thread and is not
        // kept.
        if (primaryFrame != null && listener != null) {
            // Cleared so that onInitFilters does not call the listener a second time.
            texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    @Override
    public void clearScreen() {
        super.clearScreen();
        // renderShoulders calls this first, so the filter and both textures exist before it draws.
        if (shoulderFilter == null) {
            shoulderFilter = new BodyWarpFilter();
        }
        ensureTextures();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        // Renders the full-size image once, then goes back to the scaled one for the preview.
        useFullImage = true;
        // Dropped so that ensureTextures, run inside renderShoulders, loads the full-size bitmap.
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        if (copyFilter == null) {
            copyFilter = new GlRenderer();
        }
        Texture input = renderShoulders(true);
        useFullImage = false;
        // This is still the full-size texture; dropping it makes ensureTextures load the scaled
        // bitmap again.
        primaryFrame.release();
        primaryFrame = null;
        ensureTextures();
        Texture output = frameRenderer.obtainCompact(imageWidth, imageHeight);
        frameRenderer.bindTarget(output);
        copyFilter.draw(null, null, input.getId());
        Bitmap bmp = getResult();
        frameRenderer.unbind();
        input.release();
        output.release();
        // The listener runs only when a bitmap was read back.
        if (bmp != null) {
            EditHistory.getInstance().updateBitmap(bmp, false);
            listener.onFinish();
        }
    }
}
