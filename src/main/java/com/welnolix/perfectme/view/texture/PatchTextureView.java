/*
 * Shows one texture on the preview: primaryFrame while showEdited is set, secondaryFrame
 * otherwise, both first built from the processed bitmap. setPatchBitmap swaps primaryFrame on the
 * render thread and redraws. processWithCallback calls the listener at once, without rendering
 * anything.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;

/**
 * Shows a patch bitmap. filtersInitialized blocks drawing until onInitFilters has run.
 */
public class PatchTextureView extends BaseTextureView {
    private boolean filtersInitialized;

    /**
     * Set to true after each swap in setPatchBitmap; nothing in this class clears it.
     */
    public boolean updated = true;

    public PatchTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPatchBitmap(Bitmap bitmap) {
        postToRenderThread(() -> {
            if (primaryFrame != null) {
                // The old texture is released before the new one replaces it, so each patch leaves
                // only one live primaryFrame.
                primaryFrame.release();
            }
            primaryFrame = new Texture(bitmap);
            onFrameUpdate();
            updated = true;
        });
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || !filtersInitialized) {
            return;
        }

        initView();

        clearScreen();

        // initView runs first so that both frames exist before one is shown.
        setFrame(showEdited ? primaryFrame : secondaryFrame);
    }

    @Override
    public void onInitFilters() {
        filtersInitialized = true;

        onFrameUpdate();
    }

    @Override
    protected void onReleaseResources() {

    }

    public void initView() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
    }

    public void setBlur(float blur) {

    }

    public void setCropAlpha(float alpha) {

    }

    @Override
    public void processWithCallback(OnFinishListener onFinishListener) {
        onFinishListener.onFinish();
    }
}
