/*
 * Lets the user paint a mask through a magnifier and blends the image with ProtectFilter. Two
 * masks feed the filter: maskTextureId, which MultiStageEffect generates once from primaryFrame,
 * and maskBitmapTexture, uploaded from each painted bitmap. strength scales the effect. setMask
 * also redraws the painted region and passes a read-back crop of it to magnifierCallback.
 * processWithCallback rebuilds the frame from the backup bitmap and writes the filtered result to
 * PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import analytics.events.EventLogger;
import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl9.FrameRect;
import app.mask.ProtectFilter;
import com.welnolix.perfectme.effect4.MultiStageEffect;
import com.welnolix.perfectme.util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Magnifier view that applies ProtectFilter with a user-painted mask bitmap and a mask
 * generated from the image.
 */
public class EvenTextureView extends MagnifierTextureView {

    private float strength = 1;
    /**
     * This stays -1 until the MultiStageEffect listener stores an id. makeCurrent only starts
     * generation while the value is -1, so the mask is generated once.
     */
    private int maskTextureId = -1;

    /**
     * A value of -1 means no painted mask is loaded, and releaseSurfaces then uploads a blank
     * placeholder.
     */
    private int maskBitmapTexture = -1;

    private EffectRenderer drawer;
    private ProtectFilter maskFilter;
    private MultiStageEffect maskRenderer;

    public EvenTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Generation starts only when the renderer and primaryFrame exist and no mask id is stored.
     * The listener then stores the resulting id, so later calls do nothing.
     */
    private void makeCurrent() {
        if (maskRenderer != null && primaryFrame != null && maskTextureId == -1) {
            maskRenderer.setProgress(primaryFrame.getId());
            maskRenderer.setListener(maskId -> maskTextureId = maskId);
            maskRenderer.process();
        }
    }

    @Override
    public void drawMagnified(Bitmap magnifiedBitmap, int[] bounds) {
        // Exceptions from setMask are logged through EventLogger and not rethrown.
        try {
            setMask(magnifiedBitmap, bounds);
        } catch (Exception ignore) {
            EventLogger.logRaw("测试统计", "Even setMask: " + ignore.getMessage());
        }
    }

    public void setMask(Bitmap mask, final int[] bounds) {
        if (previewSurface == null) {
            return;
        }
        // The magnifier stays disabled until the posted work finishes.
        magnifierEnabled = false;
        postToRenderThread(() -> {
            int width = PageCache.getInstance().getProcessedBitmap().getWidth();
            int height = PageCache.getInstance().getProcessedBitmap().getHeight();

            // The previous painted-mask texture is deleted before the new bitmap is uploaded.
            GlUtil.deleteTexture(maskBitmapTexture);
            maskBitmapTexture = GlUtil.loadTexture(mask);
            // The scissored redraw and the magnifier read-back run only above API 22; on older
            // versions only the full redraw below happens.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                // bounds are passed in glScissor order: x, y, width, height.
                GLES20.glScissor(bounds[0], bounds[1], bounds[2], bounds[3]);
                clearScreen();
                makeCurrent();
                Texture result = maskFilter.render(primaryFrame, maskTextureId, maskBitmapTexture, true, strength, frameRenderer);
                Texture frameTexture = frameRenderer.obtain(width, height);
                frameRenderer.bindTarget(frameTexture);
                drawer.render(null, null, result.getId());
                frameRenderer.unbind();
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                result.release();

                try {
                    // Only the bounds region is read back. An IllegalArgumentException skips the
                    // callback.
                    Bitmap resultBitmap = GlUtil.readTextureBitmap(frameTexture.getId(), bounds[0], bounds[1], bounds[2], bounds[3]);
                    frameTexture.release();
                    if (magnifierCallback != null) {
                        magnifierCallback.onMagnified(resultBitmap);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            // The full frame is redrawn after the scissor test has been turned off.
            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || maskFilter == null) {
            return;
        }

        // Makes sure primaryFrame and the mask placeholder exist before drawing.
        releaseSurfaces();
        clearScreen();

        // When showEdited is off, the shared primaryFrame is shown and must not be released here.
        Texture texture = primaryFrame;
        // With showEdited off, the unfiltered frame is shown as is.
        if (showEdited) {
            makeCurrent();
            texture = maskFilter.render(primaryFrame, maskTextureId, maskBitmapTexture, true, strength, frameRenderer);
        }

        setFrame(texture);
        if (showEdited) {
            texture.release();
        }
    }

    @Override
    public void onReleaseResources() {
        // The GL objects are released on the render thread.
        postToRenderThread(() -> {
            if (drawer != null) {
                drawer.release();
            }
            if (maskRenderer != null) {
                maskRenderer.release();
            }
            if (maskFilter != null) {
                maskFilter.release();
            }
        });
    }

    @Override
    public void onInitFilters() {
        // The image size comes from PageCache's backup bitmap and sets the frame size for
        // MultiStageEffect.
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
        FrameRect imageSize = new FrameRect(imageWidth, imageHeight, imageWidth, imageHeight);
        maskRenderer = new MultiStageEffect(getContext(), imageSize, null);
        maskFilter = new ProtectFilter();
        drawer = new EffectRenderer();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        // The redraw is posted to the render thread.
        postToRenderThread(this::onFrameUpdate);
    }

    public void releaseSurfaces() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (maskBitmapTexture == -1) {
            // The placeholder is a blank ARGB bitmap of the image size, scaled to fit within 300
            // by 300 before upload.
            Bitmap maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            maskBitmap = BitmapUtils.scaleToFitSafe(maskBitmap, 300.0, 300.0);
            maskBitmapTexture = OpenGlUtils.loadTexture(maskBitmap, maskBitmapTexture, true);
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        if (primaryFrame != null) {
            // The old primaryFrame is released before it is replaced by a full-size texture of the
            // backup bitmap.
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        // The export rebuilds primaryFrame from the backup bitmap, so the mask is applied to the
        // full-size source. The listener fires only when a result was read.
        Texture src = maskFilter.render(primaryFrame, maskTextureId, maskBitmapTexture, true, strength, frameRenderer);
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        drawer.render(null, null, src.getId());
        Bitmap result = getResult();
        frameRenderer.unbind();
        texture.release();
        src.release();
        if (result != null) {
            PageCache.getInstance().updateBitmap(result, false);
            listener.onFinish();
        }
    }
}
