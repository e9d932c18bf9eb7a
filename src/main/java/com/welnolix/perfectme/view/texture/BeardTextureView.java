/*
 * Shows the current edit image with sticker layers drawn over it by a StickerRenderer, and bakes
 * those layers into EditHistory on export. Bitmaps for layers are uploaded on the render thread
 * and cached in the renderer per Layer; drawStickerBitmap first re-renders its bitmap at view size
 * through an offset quad. onInitFilters creates the render context, renderer and shader, and until
 * it has run, onFrameUpdate and processWithCallback only return, the latter after calling its
 * callback.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.layer.Layer;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

import sticker.render.StickerRenderer;

public class BeardTextureView extends BaseTextureView {
    private StickerRenderer beardRenderer;
    private ShowFilter2 shader;
    private Callback2 callback;

    private List stickerItemInfos;
    private boolean textureEnabled;

    public BeardTextureView(Context context, @Nullable android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    private Texture applyBeard(Texture input, int w, int h) {
        // The sticker list is passed on every call, so a new list from setStickerItemInfos takes
        // effect on the next frame.
        beardRenderer.setStickers(stickerItemInfos);
        return beardRenderer.applyStickers(input, w, h);
    }

    @Override public void onFrameUpdate() {
        if (previewSurface == null || beardRenderer == null) return;
        clearScreen();
        // When stickers are enabled, the renderer's output replaces base, so base is released at
        // once. When they are disabled, work is base itself, and the single release at the end
        // balances the retain.
        Texture base = primaryFrame.retain();
        Texture work = textureEnabled ? applyBeard(base, imageWidth, imageHeight) : base;
        if (textureEnabled) base.release();
        setFrame(work);
        work.release();
    }

    @Override protected void onReleaseResources() {
        if (shader != null) { shader.release(); shader = null; }
        if (beardRenderer != null) { beardRenderer.releaseResources(); beardRenderer = null; }
    }

    @Override public void onInitFilters() {
        if (frameRenderer == null) frameRenderer = new RenderContext();
        if (beardRenderer == null) {
            beardRenderer = new StickerRenderer();
            beardRenderer.init();
            beardRenderer.setTarget(frameRenderer);
        }
        if (shader == null) shader = new ShowFilter2();
        if (primaryFrame == null) primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        onFrameUpdate();
        // textureEnabled turns true only after the first onFrameUpdate, so the first frame shows
        // the image without stickers.
        textureEnabled = true;
    }

    @Override public void updateTransform(boolean w) {
        super.updateTransform(w);
        // The callback is notified after every transform update.
        if (callback != null) callback.onDone();
    }

    public void addStickerBitmap(Bitmap bmp, Layer beard) {
        postToRenderThread(new Runnable() {
            public void run() {
                if (beardRenderer == null) return;
                Bitmap safe = bmp;
                // fall back to a small blank bitmap when the given one is unusable
                if (!BitmapUtil.isBitmapValid(safe)) {
                    safe = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                }
                Texture tex = new Texture(safe);
                // The bitmap is recycled after upload in every case, including a valid one from
                // the caller, so the caller must not use it afterwards.
                safe.recycle();
                beardRenderer.cacheTexture(beard, tex);
                postFaceUpdate();
            }
        });
    }

    public void getStickerMask(Layer beard, Consumer<Bitmap> consumer) {
        postToRenderThread(new Runnable() {
            public void run() {
                // The consumer runs on the render thread and receives null when there is no
                // renderer, no layer or no stored texture; otherwise it receives pixels read from
                // that texture, which is then released.
                if (beardRenderer == null || beard == null) {
                    consumer.accept(null);
                    return;
                }
                Texture staged = beardRenderer.consumeStickerTexture(beard);
                if (staged == null) {
                    consumer.accept(null);
                    return;
                }
                consumer.accept(staged.readPixels(false));
                staged.release();
            }
        });
    }

    public void drawStickerBitmap(Bitmap bmp, Layer beard) {
        postToRenderThread(new Runnable() {
            public void run() {
                if (beardRenderer == null || !BitmapUtil.isBitmapValid(bmp) || beard == null) return;
                Texture tex = new Texture(bmp);
                // quad shifted by the current offset, in normalized device coordinates
                float l = offsetX / (getViewWidth() / 2.0f) + 1;
                float r = -offsetX / (getViewWidth() / 2.0f) - 1;
                float t = offsetY / (getViewHeight() / 2.0f) + 1;
                float b = -offsetY / (getViewHeight() / 2.0f) - 1;
                // With zero offsets this quad is exactly the viewport. The offsets widen it on
                // both sides rather than moving it: getViewWidth() 1000 and offsetX 100 give r = -1.2
                // and l = 1.2.
                float[] vertexes = new float[]{r, b, l, b, r, t, l, t};
                // The target is view-sized, not image-sized, so the cached texture matches the
                // screen.
                Texture cache = frameRenderer.obtainCompact(getViewWidth(), getViewHeight());
                frameRenderer.bindTarget(cache);
                shader.resetBuffers();
                shader.updateVertices(vertexes);
                shader.draw(tex.getId(), GlUtil.IDENTITY_MATRIX, GlUtil.CUBE_MATRIX_A);
                frameRenderer.unbind();
                tex.release();
                // Ownership of cache passes to the renderer, so it is not released here.
                beardRenderer.cachePendingTexture(beard, cache);
                postFaceUpdate();
            }
        });
    }

    public void setCallback(Callback2 cb) { callback = cb; }

    public void setEraserMode(boolean erasing) {
        if (beardRenderer != null) beardRenderer.setEnabled(erasing);
    }

    /**
     * Calls the renderer directly on the caller's thread, so onInitFilters must already have
     * created it.
     */
    public void setFaceDetectCount(int count) { beardRenderer.setCacheSize(count); }

    public void setStickerItemInfos(List<Layer> infos) { stickerItemInfos = infos; postFaceUpdate(); }

    public void setTextureEnable(boolean enable) { textureEnabled = enable; postFaceUpdate(); }

    public interface Callback2 { void onDone(); }

    @Override public void processWithCallback(OnFinishListener callback1) {
        if (previewSurface == null || beardRenderer == null) {
            callback1.onFinish();
            return;
        }
        // Export starts from a fresh texture of EditHistory's current bitmap at image size and
        // applies stickers whatever textureEnabled says.
        Texture base = new Texture(EditHistory.getInstance().getCurrentBitmap());
        Texture final_ = applyBeard(base, imageWidth, imageHeight);
        Bitmap out = final_.readPixels(false);
        base.release();
        final_.release();
        EditHistory.getInstance().updateBitmap(out, false);
        callback1.onFinish();
    }
}
