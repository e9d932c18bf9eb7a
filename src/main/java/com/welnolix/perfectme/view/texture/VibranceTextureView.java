package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.shader2.VibranceFilter;
import com.welnolix.perfectme.renderer.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;

/**
 * Draws a fixed asset image through a vibrance shader, inset by the view offsets.
 */
public class VibranceTextureView extends BaseTextureView {

    private VibranceFilter vibranceFilter;
    private float strength;

    public VibranceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        releaseSurfaces();
    }

    private void releaseSurfaces() {
        new EffectRenderer();
        // effectTexture is cleared so that initView loads the asset on first draw.
        enabled = true;
        effectTexture = null;
    }

    @Override
    public void setOnFinishListener(final OnFinishListener listener) {
        // Export does nothing here, and the listener is never called.
        onExport(listener);
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || vibranceFilter == null) {
            return;
        }
        initView();
        clearFrame();
        vibranceFilter.setTarget(GlUtil.IDENTITY_MATRIX);
        // The viewport is the view minus offsetX/offsetY on each side. For example, a width of
        // 1080 with offsetX 40 gives 1000.
        int targetWidth = (int) (getWidth() - offsetX * 2);
        int targetHeight = (int) (getHeight() - offsetY * 2);
        GLES20.glViewport((int) offsetX, (int) offsetY, targetWidth, targetHeight);
        vibranceFilter.render(effectTexture.getId(), strength);
        // While suspended the frame is drawn but not presented.
        if (!suspended) {
            eglCore.swapBuffers(screenSurface);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void initEffect() {
        vibranceFilter = new VibranceFilter();

        drawContent();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        runOnGlThread(this::drawContent);
    }

    public void initView() {
        if (effectTexture == null) {

            Bitmap bitmap = BitmapUtils.decodeAssetBitmap("test.jpg");
            if (bitmap != null)
                effectTexture = new Texture(bitmap);
            // The bitmap is recycled after upload whether or not decoding succeeded.
            BitmapUtils.recycleBitmap(bitmap);



        }
    }

    private void onExport(OnFinishListener onFinishListener) {
    }

}
