/*
 * Displays either the original or the edited photo, letterboxed to fit the view. setBitmap
 * computes the horizontal or vertical offset from the two aspect ratios. initView lazily builds
 * the primary texture from the backup bitmap and the secondary texture from the main bitmap, and
 * onFrameUpdate draws one of them depending on showEdited.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;

public class CoreTextureView extends BaseTextureView {

    private EffectRenderer effectRenderer;

    public CoreTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centers the image on the axis where it is smaller than the view. A 1000x500 image in a
     * 1000x1000 view has an aspect of 2, which is above 1, so offsetX is 0 and offsetY is
     * round((1000 - 0.5*1000)/2) = 250.
     */
    public void setBitmap(Bitmap bitmap) {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        if ((float) imageWidth / imageHeight > (float) getViewWidth() / getViewHeight()) {
            offsetX = 0;
            offsetY = Math.round(
                    (getViewHeight() - (float) imageHeight / imageWidth * getViewWidth()) / 2f);
        } else {
            offsetX = Math.round(
                    (getViewWidth() - (float) imageWidth / imageHeight * getViewHeight()) / 2f);
            offsetY = 0;
        }
        updateTexCoords(true);
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || effectRenderer == null) {
            return;
        }

        // The textures are created before the draw, so the first frame after onInitFilters has
        // something to show.
        initView();
        clearScreen();
        setFrame(showEdited ? primaryFrame : secondaryFrame);
    }

    @Override
    public void onReleaseResources() {
        if (effectRenderer != null) {
            effectRenderer.release();
        }
    }

    /**
     * Releasing and clearing the primary frame makes initView reload it from the backup bitmap.
     */
    @Override
    public void onInitFilters() {
        if (effectRenderer == null) {
            effectRenderer = new EffectRenderer();
        }
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = null;
        onFrameUpdate();
    }

    public void initView() {
        if (primaryFrame == null) {
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(temp);
        }
        if (secondaryFrame == null) {
            Bitmap temp = PageCache.getInstance().getMainBitmapSafe();
            secondaryFrame = new Texture(temp);
        }
    }

    /**
     * Replaces the primary texture with a fresh one from the backup bitmap and recomputes offsets
     * from it. Any exception skips the rest of the steps.
     */
    public void releaseSurfaces() {
        try {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(temp);
            setBitmap(PageCache.getInstance().getBackupBitmap());
            onFrameUpdate();
        } catch (Exception e) {
        }
    }

    @Override
    public void setShowEdited(boolean showEdited) {
        PageCache pageCache = PageCache.getInstance();
        Bitmap bitmap;
        if (showEdited) {
            bitmap = pageCache.getMainBitmapSafe();
        } else {
            bitmap = pageCache.getBackupBitmap();
        }
        setBitmap(bitmap);
        if (showEdited) {
            if (secondaryFrame != null) {
                secondaryFrame.release();
            }
            Bitmap temp = PageCache.getInstance().getMainBitmapSafe();
            secondaryFrame = new Texture(temp);
        }
        onFrameUpdate();
    }

    /**
     * Does nothing, so the listener is never called.
     */
    @Override
    public void processWithCallback(OnFinishListener listener) {

    }
}
