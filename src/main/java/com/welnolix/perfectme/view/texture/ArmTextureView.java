/*
 * Renders the arm-slimming preview frame by frame and, on request, a full-size result. Before each
 * render, clearScreen lazily creates the two filters and both textures. renderArms then chains,
 * for each body, the automatic ArmSlimFilter pass and the active manual strokes, using segment
 * points that ResourceCache holds under the callback's key. Textures are reference counted: each
 * stage releases the texture it consumed, and the caller releases the returned one.
 * processWithCallback temporarily swaps the primary texture to the full-size bitmap, renders once,
 * copies the result into an image-sized target, reads it back into EditHistory, and restores the
 * scaled primary texture.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl.filter.ArmSlimFilter;
import app.gl.filter.WaistFilter;
import app.gl4.Texture;
import app.gl6.GlRenderer;
import app.util6.Logger;

import com.welnolix.perfectme.activity.gledit.GLArmActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.video.redact.RedactStatus;

import java.util.List;

/**
 * Slims the arms of every detected body: the four part values through ArmSlimFilter, then each
 * manual stroke through a rect warp. The selected body uses the live params, the other bodies the
 * last step of their own stack.
 */
public class ArmTextureView extends BaseTextureView {

    public interface ArmCallback {
        int getArmKey();
    }

    /**
     * Both filters are created in clearScreen and released and nulled in onReleaseResources.
     */
    private ArmSlimFilter armFilter;
    private WaistFilter manualFilter;
    /**
     * Created only by processWithCallback, for the final copy into the image-sized target.
     */
    private GlRenderer copyFilter;
    private GLArmActivity.ArmParams armParams;
    /**
     * Per-body history, keyed by body index; the top entry is each non-selected body's parameters.
     */
    private HistoryStack stepStacker;
    private ArmCallback armCallback;
    private Runnable selectCallback;
    private boolean manArm;
    /**
     * True only inside processWithCallback. It picks the full bitmap for the primary texture and
     * that texture's size for rendering.
     */
    private boolean useFullImage;
    /**
     * Reused across frames and reallocated only when the number of points changes.
     */
    private float[] pointBuffer;

    public ArmTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArmParams(GLArmActivity.ArmParams params) {
        // A copy, so later edits on the main thread don't change what the render thread draws.
        armParams = new GLArmActivity.ArmParams(params);
        postFaceUpdate();
    }

    public void setStepStacker(HistoryStack stacker) {
        this.stepStacker = stacker;
    }

    public void setArmCallback(ArmCallback callback) {
        this.armCallback = callback;
    }

    public void setManArm(boolean manArm) {
        this.manArm = manArm;
    }

    public void setSelectCallback(Runnable callback) {
        this.selectCallback = callback;
    }

    private void ensureTextures() {
        // Created only when null, so the choice of bitmap is fixed at creation; switching sizes
        // requires releasing and nulling the texture first.
        if (primaryFrame == null) {
            primaryFrame = new Texture(useFullImage
                    ? EditHistory.getInstance().getCurrentBitmap()
                    : EditHistory.getInstance().getScaledBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(EditHistory.getInstance().getScaledBitmap());
        }
    }

    private GLArmActivity.ArmParams getParams(int body) {
        // Without a stack, every body uses the live parameters; a body with a missing or empty
        // stack gets null and is skipped.
        if (body == RedactStatus.selectedBody || stepStacker == null) {
            return armParams;
        }
        List stack = (List) stepStacker.getStacksByKey().get(body);
        return stack == null || stack.isEmpty() ? null : (GLArmActivity.ArmParams) stack.get(stack.size() - 1);
    }

    /**
     * Returns a texture the caller owns. Without input or a forced render the scaled original is
     * shown.
     */
    private Texture renderArms(boolean force) {
        clearScreen();
        if (!force && (!inputEnabled || !showEdited)) {
            return secondaryFrame.retain();
        }
        // Retaining gives this method its own reference; each stage below releases the texture it
        // consumed.
        Texture working = primaryFrame.retain();
        // The preview renders at outputWidth by outputHeight, the full render at the full
        // texture's size.
        int w = useFullImage ? working.getWidth() : outputWidth;
        int h = useFullImage ? working.getHeight() : outputHeight;
        float[] data = armCallback == null ? null : (float[]) ResourceCache.segmentCache.get(armCallback.getArmKey());
        // data[0] holds the body count and the rest holds the points. Null or empty data gives one
        // pass for body 0, with the automatic filter skipped and manual strokes still applied;
        // data[0] = 3 gives passes for bodies 0 to 2.
        int bodies = data == null || data.length == 0 ? 1 : Math.max(1, (int) data[0]);
        for (int i = 0; i < bodies; i++) {
            GLArmActivity.ArmParams params = getParams(i);
            if (params == null) continue;
            if (data != null && data.length > 1 && data[0] > 0 && params.hasAnyChange()) {
                if (pointBuffer == null || pointBuffer.length != data.length - 1) {
                    pointBuffer = new float[data.length - 1];
                }
                System.arraycopy(data, 1, pointBuffer, 0, pointBuffer.length);
                // The ratio depends only on manArm and is set the same for both ratio setters.
                float ratio = manArm ? 0.6f : 0.5f;
                armFilter.reset();
                armFilter.setSize(w, h);
                armFilter.setFirstRatio(ratio);
                armFilter.setSecondRatio(ratio);
                armFilter.setFirstScale(params.upperLeft);
                armFilter.setSecondScale(params.forearmLeft);
                armFilter.setThirdScale(params.upperRight);
                armFilter.setFourthScale(params.forearmRight);
                // The whole point array is passed each time, together with the index of the body
                // being rendered.
                armFilter.update(pointBuffer, i);
                Texture next = armFilter.process(working.getId(), w, h, frameRenderer);
                working.release();
                working = next;
            }
            // Manual strokes are applied after the automatic pass for the same body, each on the
            // previous result.
            for (GLArmActivity.ManualArmPart part : (List<GLArmActivity.ManualArmPart>) params.manualParts) {
                if (!part.isActive()) continue;
                // The stroke rect is normalized to the image by SlimOperateView.
                manualFilter.setRegion(w, h, part.rect, part.rotation, part.progress);
                // Each stroke draws into a fresh target, and the texture it read from is released.
                Texture next = frameRenderer.obtainCompact(w, h);
                frameRenderer.bindTarget(next);
                manualFilter.draw(working.getId());
                frameRenderer.unbind();
                working.release();
                working = next;
            }
        }
        // The caller owns this reference and must release it.
        return working;
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface != null) {
                Texture work = renderArms(false);
                setFrame(work);
                // The rendered texture is handed to setFrame before this method's reference is
                // released.
                work.release();
            }
        } catch (Exception e) {
            // Errors are logged and that frame is skipped.
            e.printStackTrace();
            Logger.logError("ArmTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onReleaseResources() {
        if (armFilter != null) {
            armFilter.release();
            // Nulled so the next clearScreen creates fresh filters.
            armFilter = null;
        }
        if (manualFilter != null) {
            manualFilter.release();
            manualFilter = null;
        }
        if (copyFilter != null) {
            copyFilter.release();
            copyFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        // Rendering first creates primaryFrame through clearScreen, so the listener receives a
        // texture.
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
            texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    @Override
    public void clearScreen() {
        super.clearScreen();
        if (armFilter == null) {
            armFilter = new ArmSlimFilter();
        }
        if (manualFilter == null) {
            manualFilter = new WaistFilter();
        }
        ensureTextures();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        // Renders the full-size image once, then goes back to the scaled one for the preview.
        useFullImage = true;
        // Releasing the scaled primary texture lets the clearScreen inside renderArms load the
        // full-size bitmap in its place.
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        if (copyFilter == null) {
            copyFilter = new GlRenderer();
        }
        // force renders the edits even when input is disabled or the edited view is off.
        Texture input = renderArms(true);
        useFullImage = false;
        // The full-size texture is dropped and the scaled one rebuilt, so later preview frames
        // render at preview size.
        primaryFrame.release();
        primaryFrame = null;
        ensureTextures();
        // The result is copied into an imageWidth by imageHeight target and read back while that
        // target is bound.
        Texture output = frameRenderer.obtainCompact(imageWidth, imageHeight);
        frameRenderer.bindTarget(output);
        copyFilter.draw(null, null, input.getId());
        Bitmap bmp = getResult();
        frameRenderer.unbind();
        input.release();
        output.release();
        // The listener is called only when a bitmap was read back.
        if (bmp != null) {
            EditHistory.getInstance().updateBitmap(bmp, false);
            listener.onFinish();
        }
    }
}
