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
import com.welnolix.perfectme.gl.TextureDrawer;
import com.welnolix.perfectme.face3.ImageSize;
import com.welnolix.perfectme.shader2.FaceProtectFilter;
import com.welnolix.perfectme.effect4.MultiStageEffect;
import com.welnolix.perfectme.util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Magnifier view that applies FaceProtectFilter with a user-painted mask bitmap and a mask
 * generated from the image.
 */
public class EvenTextureView extends MagnifierTextureView {

    private float strength = 1;
    private int maskTextureId = -1;

    private int maskBitmapTexture = -1;

    private TextureDrawer drawer;
    private FaceProtectFilter maskFilter;
    private MultiStageEffect maskRenderer;

    public EvenTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests the generated mask only once; the listener stores its id and later calls skip the
     * request while maskTextureId is set.
     */
    private void makeCurrent() {
        if (maskRenderer != null && effectTexture != null && maskTextureId == -1) {
            maskRenderer.setProgress(effectTexture.getId());
            maskRenderer.setListener(maskId -> maskTextureId = maskId);
            maskRenderer.stop();
        }
    }

    @Override
    public void drawMagnified(Bitmap magnifiedBitmap, int[] bounds) {
        try {
            setMask(magnifiedBitmap, bounds);
        } catch (Exception ignore) {
            EventLogger.logRaw("测试统计", "Even setMask: " + ignore.getMessage());
        }
    }

    public void setMask(Bitmap mask, final int[] bounds) {
        if (screenSurface == null) {
            return;
        }
        // The magnifier is disabled while the GL work runs and enabled again after the redraw.
        magnifierEnabled = false;
        runOnGlThread(() -> {
            int width = PageCache.getInstance().getProcessedBitmap().getWidth();
            int height = PageCache.getInstance().getProcessedBitmap().getHeight();

            GlUtil.deleteTexture(maskBitmapTexture);
            maskBitmapTexture = GlUtil.loadTexture(mask);
            // The scissored magnifier readback only runs above API 22; on older versions only the
            // redraw happens.
            if (Build.VERSION.SDK_INT > 22) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                // bounds is x, y, width, height in pixels; the scissor limits clearing and drawing
                // to that region.
                GLES20.glScissor(bounds[0], bounds[1], bounds[2], bounds[3]);
                clearFrame();
                makeCurrent();
                Texture result = maskFilter.process(effectTexture, maskTextureId, maskBitmapTexture, true, strength, textureCache);
                Texture frameTexture = textureCache.createDefaultTexture(width, height);
                textureCache.attachTexture(frameTexture);
                drawer.render(null, null, result.getId());
                textureCache.unbindFramebuffer();
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                result.release();

                try {
                    Bitmap resultBitmap = GlUtil.readTextureBitmap(frameTexture.getId(), bounds[0], bounds[1], bounds[2], bounds[3]);
                    frameTexture.release();
                    if (magnifierCallback != null) {
                        magnifierCallback.accept(resultBitmap);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            drawContent();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || maskFilter == null) {
            return;
        }

        releaseSurfaces();
        clearFrame();

        // When showEdited is off, the shared effectTexture is shown and must not be released here.
        Texture texture = effectTexture;
        if (showEdited) {
            makeCurrent();
            texture = maskFilter.process(effectTexture, maskTextureId, maskBitmapTexture, true, strength, textureCache);
        }

        setEffect(texture);
        if (showEdited) {
            texture.release();
        }
    }

    @Override
    public void onRelease() {
        runOnGlThread(() -> {
            if (drawer != null) {
                drawer.release();
            }
            if (maskRenderer != null) {
                maskRenderer.start();
            }
            if (maskFilter != null) {
                maskFilter.release();
            }
        });
    }

    @Override
    public void initEffect() {
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
        ImageSize imageSize = new ImageSize(imageWidth, imageHeight, imageWidth, imageHeight);
        maskRenderer = new MultiStageEffect(getContext(), imageSize, null);
        maskFilter = new FaceProtectFilter();
        drawer = new TextureDrawer();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        runOnGlThread(this::drawContent);
    }

    public void releaseSurfaces() {
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (maskBitmapTexture == -1) {
            // The starting mask is an empty ARGB bitmap scaled to fit within 300×300, so the
            // default mask texture stays small.
            Bitmap maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            maskBitmap = BitmapUtils.scaleToFitSafe(maskBitmap, 300.0, 300.0);
            maskBitmapTexture = OpenGlUtils.loadTexture(maskBitmap, maskBitmapTexture, true);
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        if (effectTexture != null) {
            effectTexture.release();
        }
        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        // The export rebuilds effectTexture from the backup bitmap, so the mask is applied to the
        // full-size source. The listener fires only when a result was read.
        Texture src = maskFilter.process(effectTexture, maskTextureId, maskBitmapTexture, true, strength, textureCache);
        Texture texture = textureCache.createDefaultTexture(imageWidth, imageHeight);
        textureCache.attachTexture(texture);
        drawer.render(null, null, src.getId());
        Bitmap result = getResult();
        textureCache.unbindFramebuffer();
        texture.release();
        src.release();
        if (result != null) {
            PageCache.getInstance().updateBitmap(result, false);
            listener.onFinish();
        }
    }
}
