package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;

/**
 * Shows a patch bitmap. initialized2 blocks drawing until initEffect has run.
 */
public class PatchTextureView extends BaseTextureView {
    private boolean initialized2;

    public boolean updated = true;

    public PatchTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on the GL thread because textures may only be created and released there. The previous
     * patch texture is released first.
     */
    public void setPatchBitmap(Bitmap bitmap) {
        runOnGlThread(() -> {
            if (effectTexture != null) {
                effectTexture.release();
            }
            effectTexture = new Texture(bitmap);
            drawContent();
            updated = true;
        });
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || !initialized2) {
            return;
        }

        // Any missing textures are created from the processed bitmap before drawing.
        initView();

        clearFrame();

        setEffect(showEdited ? effectTexture : effectTexture2);
    }

    @Override
    public void initEffect() {
        initialized2 = true;

        drawContent();
    }

    @Override
    public void onRelease() {

    }

    public void initView() {
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
        if (effectTexture2 == null) {
            effectTexture2 = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
    }

    public void setBlur(float blur) {

    }

    public void setCropAlpha(float alpha) {

    }

    @Override
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        // Applying has no extra work to do, so the listener is called at once.
        onFinishListener.onFinish();
    }
}
