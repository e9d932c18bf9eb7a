/*
 * Previews and applies a removal effect. removeFilter renders primaryFrame and then up to two mask
 * textures, which one is used depending on the owning activity's mode. On each frame,
 * onFrameUpdate either renders that into a fresh texture (showEdited) or shows secondaryFrame, the
 * backup bitmap. applyAndFinish renders the filter over primaryFrame alone at image size and
 * stores the result in PageCache. setMasks, loadMaskBitmap and setResultCallback queue work on the
 * render thread, and results reach the UI thread through ThreadUtil.runOnUiThread.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLOriRemoveActivity;
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity;
import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.RemoveFilter;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ThreadUtil;

public class RemoveTextureView extends BaseTextureView {
    private RemoveFilter removeFilter;
    /**
     * GL texture ids of the two mask bitmaps, -1 when absent; setMasks replaces them and
     * loadMaskBitmap clears them.
     */
    public int primaryMask = -1;
    public int secondaryMask = -1;
    private GLRemoveActivity activity;
    private GLOriRemoveActivity oriActivity;
    /**
     * One-shot request, served by the next edited frame and then cleared on the UI thread.
     */
    private ResultCallback pendingCallback;

    public RemoveTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyAndFinish(BaseTextureView.OnFinishListener onFinishListener) {
        Texture newTexture = frameRenderer.obtain(imageWidth, imageHeight);

        frameRenderer.bindTarget(newTexture);

        removeFilter.apply(primaryFrame.getId(), null, null);
        Bitmap bitmap = getResult();

        frameRenderer.unbind();

        newTexture.release();

        // The listener fires only when getResult returned a bitmap.
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            onFinishListener.onFinish();
        }
    }

    private Texture getResultTexture() {
        Texture newTexture = frameRenderer.obtain(imageWidth, imageHeight);

        frameRenderer.bindTarget(newTexture);

        removeFilter.apply(primaryFrame.getId(), null, null, false, true);

        if (pendingCallback != null) {
            // Captured after the primaryFrame pass and before any mask pass, so the callback
            // bitmap never includes the masks.
            Bitmap bitmap = GlUtil.captureBitmap(imageWidth, imageHeight, false);
            ThreadUtil.runOnUiThread(() -> {
                android.app.Activity owner = activity != null ? activity : oriActivity;
                // If the owning activity is gone, nothing is delivered and pendingCallback stays
                // set.
                if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                    return;
                }
                if (pendingCallback != null) {
                    pendingCallback.onResult(bitmap);
                    pendingCallback = null;
                }
            });
        }

        if (activity != null || oriActivity != null) {
            // GLRemoveActivity wins when both owners are set; e.g. a mode where
            // isRemoveOrRemoveEraseMode is false and isMaskOrEraseMode is true draws primaryMask
            // first, then secondaryMask.
            int maskId = (activity != null ? activity.isRemoveOrRemoveEraseMode() : oriActivity.isRemoveFamily()) ? primaryMask : secondaryMask;
            int appliedId = (activity != null ? activity.isMaskOrEraseMode() : oriActivity.isMaskFamily()) ? primaryMask : secondaryMask;

            // A -1 id means that mask was never uploaded or was cleared, so its pass is skipped.
            if (appliedId != -1) {
                removeFilter.apply(appliedId, null, null, false, true);
            }
            if (maskId != -1) {
                removeFilter.apply(maskId, null, null, false, true);
            }
        }

        frameRenderer.unbind();

        return newTexture;
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener onFinishListener) {
        applyAndFinish(onFinishListener);
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }

        if (removeFilter == null) {
            removeFilter = new RemoveFilter();
        }

        initView();
        clearScreen();
        // The result texture is created per frame and released after display. secondaryFrame is
        // kept.
        Texture texture = showEdited ? getResultTexture() : secondaryFrame;
        setFrame(texture);
        if (showEdited) {
            texture.release();
        }
    }

    @Override
    public void onReleaseResources() {
        if (removeFilter != null) {
            removeFilter.release();
            removeFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = null;
        onFrameUpdate();
    }

    public void setActivity(GLRemoveActivity activity) {
        this.activity = activity;
    }

    public void setActivity(GLOriRemoveActivity activity) {
        this.oriActivity = activity;
    }

    public void initView() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    /**
     * Old mask textures are deleted before the uploads replace them; magnifierParams is copied
     * only when given, otherwise the previous value stays.
     */
    public void setMasks(Bitmap primaryBitmap, Bitmap secondaryBitmap, int[] magnifierParams) {
        postToRenderThread(() -> {
            if (previewSurface == null) {
                return;
            }
            GlUtil.deleteTexture(primaryMask);
            GlUtil.deleteTexture(secondaryMask);

            primaryMask = GlUtil.uploadBitmap(primaryBitmap);
            secondaryMask = GlUtil.uploadBitmap(secondaryBitmap);

            if (magnifierParams != null) {
                this.magnifierParams = magnifierParams.clone();
            }

            onFrameUpdate();
        });
    }

    public void setResultCallback(ResultCallback callback) {
        // The redraw is queued so the next edited frame can capture the bitmap for the callback.
        this.pendingCallback = callback;
        postToRenderThread(this::onFrameUpdate);
    }

    public interface ResultCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Replaces primaryFrame with effectBitmap (recycled once uploaded) or, when that is null, with
     * the processed bitmap, and drops both masks. needDraw controls the redraw, and consumer gets
     * true on the UI thread, or false if anything threw.
     */
    public void loadMaskBitmap(Bitmap effectBitmap, Consumer<Boolean> consumer, boolean needDraw) {
        postToRenderThread(() -> {
            try {
                if (primaryFrame != null) {
                    primaryFrame.release();
                    primaryFrame = null;
                }
                if (effectBitmap == null) {
                    primaryFrame = new Texture(PageCache.getInstance().getProcessedBitmap());
                } else {
                    primaryFrame = new Texture(effectBitmap);
                    BitmapUtils.recycleBitmap(effectBitmap);
                }
                GlUtil.deleteTexture(primaryMask);
                GlUtil.deleteTexture(secondaryMask);
                primaryMask = -1;
                secondaryMask = -1;

                if (needDraw) {
                    onFrameUpdate();
                }

                ThreadUtil.runOnUiThread(() -> consumer.accept(true));
            } catch (Exception e) {
                e.printStackTrace();
                ThreadUtil.runOnUiThread(() -> consumer.accept(false));
            }
        });
    }

}
