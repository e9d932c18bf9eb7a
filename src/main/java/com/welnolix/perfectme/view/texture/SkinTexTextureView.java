/*
 * Renders the photo blended towards a smoothed copy of itself through a painted mask.
 * onInitFilters uploads the backup bitmap and builds the smoother and the blend filter, and
 * onFrameUpdate draws nothing until they exist; every frame and the export then go through
 * renderEdit. Setters only store their value and post a redraw, and the mask bitmap is uploaded
 * lazily on the next render.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.shader2.MeshWarper;
import com.welnolix.perfectme.shader2.MultiTextureFilter;

import java.util.Arrays;
import java.util.List;

import app.gl4.Texture;
import edit.EditState;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import skin.SkinItem;

/**
 * Skin-texture view: where the painted mask covers the picture, it is evened towards a smoothed
 * copy. The current face item's intensity sets how much, the state's weight the smoothing step.
 */
public class SkinTexTextureView extends BaseTextureView {
    private MeshWarper smoother;
    private MultiTextureFilter blendFilter;
    private EditState editState;
    private Bitmap maskImage;
    /**
     * Stays -1 until the first upload; passing the id back to loadTexture lets later masks reuse
     * it.
     */
    private int maskTextureId = -1;

    public SkinTexTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditState(EditState editState) {
        this.editState = editState;
        postFaceUpdate();
    }

    public void setMaskTexture(Bitmap maskImage) {
        this.maskImage = maskImage;
        postFaceUpdate();
    }

    public void setFaceInfoBeanList(List faces) {
        setFaces(faces);
    }

    /** While input is locked (the compare view is held) the unedited picture shows. */
    public void setInputLocked(boolean locked) {
        showEdited = !locked;
        postFaceUpdate();
    }

    /**
     * Returns the intensity of the item whose index equals the state's current index, or 0 when
     * there is no state or no such item.
     */
    private float getStrength() {
        if (editState == null) return 0f;
        for (SkinItem item : editState.getItems()) {
            if (item.getIndex() == editState.getIndex()) return item.getIntensity();
        }
        return 0f;
    }

    /** Renders the edit at image size into a new texture, which the caller releases. */
    private Texture renderEdit() {
        if (maskImage != null) {
            maskTextureId = OpenGlUtils.loadTexture(maskImage, maskTextureId, false);
            // Dropped after upload, so each setMaskTexture call costs one upload however many
            // frames follow.
            maskImage = null;
        }
        // Weight 0 gives a 1-pixel step and weight 1 a 5-pixel step; dividing by the image size
        // gives texture units, e.g. weight 0.5 gives step 3, which on a 1500-pixel-wide image is
        // 0.002.
        float step = 1f + (editState == null ? 0f : editState.getWeight()) * 4f;
        Texture smooth = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(smooth);
        smoother.warp(primaryFrame.getId(), 0f, step / imageWidth, step / imageHeight);
        frameRenderer.unbind();
        Texture result = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(result);
        // Hiding the edit passes strength 0 instead of skipping the passes, so the compare view
        // runs the same path.
        blendFilter.render(Arrays.asList(primaryFrame.getId(), smooth.getId(), maskTextureId), showEdited ? getStrength() : 0f);
        frameRenderer.unbind();
        smooth.release();
        return result;
    }

    @Override
    public void onInitFilters() {
        Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        primaryFrame = new Texture(bitmap);
        smoother = new MeshWarper();
        blendFilter = new MultiTextureFilter();
        onFrameUpdate();
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || blendFilter == null) {
            return;
        }
        Texture result = renderEdit();
        drawFrame(result.getId());
        result.release();
        if (!suspended) {
            eglCore.swapBuffers(previewSurface);
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        Texture result = renderEdit();
        // The listener runs only when a bitmap is read back from the bound result.
        frameRenderer.bindTarget(result);
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        result.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            listener.onFinish();
        }
    }

    @Override
    protected void onReleaseResources() {
        if (blendFilter != null) blendFilter.release();
        blendFilter = null;
    }
}
