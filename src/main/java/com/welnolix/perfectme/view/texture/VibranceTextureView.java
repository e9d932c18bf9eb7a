/*
 * Previews a vibrance adjustment. On first draw a test asset image is loaded as primaryFrame, and
 * each frame VibranceFilter renders it at the current strength into a viewport inset by offsetX
 * and offsetY. The surface is swapped only when not suspended. setStrength stores the value and
 * queues a redraw on the render thread, and onInitFilters creates the filter and draws once.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.shader2.VibranceFilter;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;

public class VibranceTextureView extends BaseTextureView {

    private VibranceFilter vibranceFilter;
    private float strength;

    public VibranceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        releaseSurfaces();
    }

    private void releaseSurfaces() {
        new EffectRenderer();
        // primaryFrame is cleared so that initView loads the asset on first draw.
        enabled = true;
        primaryFrame = null;
    }

    @Override
    public void processWithCallback(final OnFinishListener listener) {
        onExport(listener);
    }

    @Override
    public void onFrameUpdate() {
        // Drawing waits for both the surface and the filter created in onInitFilters.
        if (previewSurface == null || vibranceFilter == null) {
            return;
        }
        initView();
        // The asset failed to decode; initView will try again on the next frame.
        if (primaryFrame == null) {
            return;
        }
        clearScreen();
        vibranceFilter.setTarget(GlUtil.IDENTITY_MATRIX);
        // The image is inset equally on each side. For example, a width of 1080 with offsetX 40
        // gives a 1000-pixel viewport starting at x 40.
        int targetWidth = (int) (getWidth() - offsetX * 2);
        int targetHeight = (int) (getHeight() - offsetY * 2);
        GLES20.glViewport((int) offsetX, (int) offsetY, targetWidth, targetHeight);
        vibranceFilter.render(primaryFrame.getId(), strength);
        if (!suspended) {
            eglCore.swapBuffers(previewSurface);
        }
    }

    @Override
    public void onReleaseResources() {

    }

    @Override
    public void onInitFilters() {
        vibranceFilter = new VibranceFilter();

        onFrameUpdate();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    public void initView() {
        if (primaryFrame == null) {

            // The bitmap is recycled right after the Texture is built from it.
            Bitmap bitmap = BitmapUtils.decodeAssetBitmap("test.jpg");
            if (bitmap != null)
                primaryFrame = new Texture(bitmap);
            BitmapUtils.recycleBitmap(bitmap);



        }
    }

    private void onExport(OnFinishListener onFinishListener) {
    }

}
