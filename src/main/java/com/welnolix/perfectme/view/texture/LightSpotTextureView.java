/*
 * Draws a light-spot blur in two passes. RadiusBlurFilter renders the source into an offscreen
 * texture at the processed bitmap's size, using strength and type. BlurFilter then draws that
 * texture onto the screen inside a viewport inset by offsetX and offsetY, and buffers are swapped
 * only while not suspended. setStrength updates strength and redraws on the render thread, while
 * setType only stores the value for the next frame.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.shader2.RadiusBlurFilter;
import com.welnolix.perfectme.x.blur.BlurFilter;

public class LightSpotTextureView extends BaseTextureView {
    private BlurFilter lightSpotRenderer;
    private RadiusBlurFilter lightSpotFilter;

    public float strength;
    private float type;

    private Paint paint = new Paint();

    public LightSpotTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Resets imageWidth and imageHeight from the processed bitmap on every call. The caller owns
     * the returned texture and must release it, as onFrameUpdate does.
     */
    public Texture getTextureId1() {

        imageWidth = PageCache.getInstance().getProcessedBitmap().getWidth();
        imageHeight = PageCache.getInstance().getProcessedBitmap().getHeight();
        Texture effectTexture1 = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(effectTexture1);
        lightSpotFilter.draw(primaryFrame.getId(), strength, new float[]{imageWidth, imageHeight}, type);
        frameRenderer.unbind();
        return effectTexture1;
    }

    public float getType() {
        return type;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || lightSpotRenderer == null) {
            return;
        }
        // Creates primaryFrame from the processed bitmap when it is missing.
        releaseSurfaces();
        clearScreen();
        Texture effectTexture1 = getTextureId1();

        int width = (int) (getWidth() - offsetX * 2);
        int height = (int) (getHeight() - offsetY * 2);
        // The margins are removed on both sides. A 1080x1920 view with offsetX 0 and offsetY 240
        // gives the viewport (0, 240, 1080, 1440).
        GLES20.glViewport((int) offsetX, (int) offsetY, width, height);
        lightSpotRenderer.draw(effectTexture1.getId(), strength);
        effectTexture1.release();
        if (!suspended) {
            eglCore.swapBuffers(previewSurface);
        }
    }

    @Override
    public void onReleaseResources() {
    }

    @Override
    public void onInitFilters() {
        lightSpotRenderer = new BlurFilter();
        lightSpotFilter = new RadiusBlurFilter();

        onFrameUpdate();

    }

    public void setStrength(float p) {
        postToRenderThread(() -> {
            // Unlike setType, strength is written on the render thread right before the redraw
            // that reads it.
            strength = p;
            onFrameUpdate();
        });
    }

    public void setType(float type) {
        // No redraw is posted, so the new type shows only after the next onFrameUpdate.
        this.type = type;
    }

    public void initView() {
        //画笔
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
    }

    public void releaseSurfaces() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getProcessedBitmap());
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {

    }
}
