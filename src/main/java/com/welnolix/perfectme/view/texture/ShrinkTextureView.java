package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.bean.ShrinkHistoryBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.ShrinkFilter;
import com.welnolix.perfectme.view.gltouch.GLShrinkTouchView;

/**
 * Texture view that renders the shrink filter over the backup bitmap and keeps the undo and redo
 * textures of the paired touch view.
 */
public class ShrinkTextureView extends BaseTextureView {
    private EffectRenderer renderer10;
    private ShrinkFilter shrinkFilter;

    private GLShrinkTouchView shrinkTouchView;
    private float shrinkScale = 0.5f;

    private float offset = 0.5f;

    private float radius = 0.0f;

    private float[] center = new float[]{0.5f, 0.5f};

    private float[] size = new float[2];


    public ShrinkTextureView(Context context, AttributeSet attrs ) {
        super( context, attrs);
    }

    public void setShrinkTouchView (GLShrinkTouchView glShrinkTouchView) {
        this.shrinkTouchView = glShrinkTouchView;
    }


    @Override
    public void onInitFilters() {
        renderer10 = new EffectRenderer();
        shrinkFilter = new ShrinkFilter();
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        // Passes the image size in pixels to the filter, so it must be set after the image
        // dimensions are known and before the first draw.
        size = new float[]{imageWidth,imageHeight};

        onFrameUpdate();
    }


    // Draws the shrink effect into the currently bound frameRenderer; the radius only applies to the edited texture.
    public void renderShrink() {
        final Texture current = showEdited?primaryFrame:secondaryFrame;
        // The filter gets 1 - shrinkScale rather than shrinkScale, so the default scale of 0.5 passes 0.5
        // and a scale of 0.8 passes 0.2.
        shrinkFilter.draw(current.getId(), center, showEdited? radius:0.0f, 1 - shrinkScale, offset, 0.7f, size);
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || shrinkFilter == null) {
            return;
        }
        // Despite the name, this only recreates the edited and original textures when they are
        // null, so the draw below always has a source.
        releaseSurfaces();
        clearScreen();

        shrinkFilter.setMatrix(GlUtil.FLIP_Y_MATRIX);
        //拖动形状绘制
        final Texture shrinkTexture = frameRenderer.obtain(imageWidth,imageHeight);
        frameRenderer.bindTarget(shrinkTexture);
        renderShrink();
        frameRenderer.unbind();

        // The shrink result is copied into a second texture before display, so the intermediate
        // can be released here and only the copy reaches setFrame.
        final Texture frameBufferToScreen = frameRenderer.obtain(imageWidth,imageHeight);
        frameRenderer.bindTarget(frameBufferToScreen);
        renderer10.draw(GlUtil.FLIP_Y_MATRIX, null, shrinkTexture.getId());
        frameRenderer.unbind();
        shrinkTexture.release();
        setFrame(frameBufferToScreen);

        // setFrame is given the frame and this reference is dropped afterwards, so the view must
        // hold its own reference if it keeps the texture.
        frameBufferToScreen.release();
    }

    // Creates the edited and original textures from the backup bitmap when missing.
    public void releaseSurfaces() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }


    @Override
    public void onReleaseResources() {
        if (renderer10 != null) {
            renderer10.release();
        }
        if (shrinkFilter != null) {
            shrinkFilter.release();
        }
        //回收操作步骤
        releaseHistory(true, true);

    }

    /**
     * Each flag releases the texture of every history entry in that stack, but the entries stay in
     * the stacks, so callers must clear them before reusing them.
     */
    public void releaseHistory(boolean undoFlag, boolean redoFlag) {
        if (undoFlag) {
            for (ShrinkHistoryBean history : shrinkTouchView.undoStack) {
                history.getTextureId().release();
            }
        }
        if (redoFlag) {
            for (ShrinkHistoryBean history : shrinkTouchView.redoStack) {
                history.getTextureId().release();
            }
        }
    }

    /**
     * Strength and scale are the same value, shrinkScale.
     */
    public float getStrength() {
        return shrinkScale;
    }

    public float getScale() {
        return shrinkScale;
    }

    public void setScale(float scale) {
        this.shrinkScale = scale;
        // Redraws on the GL thread because the filter and textures belong to that context.
        // setCenter and setRadius do not redraw.
        postToRenderThread(this::onFrameUpdate);
    }

    public float[] getCenter() {
        return center;
    }

    public void setCenter(float[] center) {
        this.center = center;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float newOffset) {
        offset = newOffset;
        postToRenderThread(this::onFrameUpdate);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }


    /**
     * Renders with the export matrix into a new texture owned by the caller. If rendering fails,
     * the caller gets a retained reference to the edited texture instead.
     */
    public Texture getDrawTextureId() {
        try {
            final Texture shrinkTexture = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(shrinkTexture);

            // This leaves the filter on the export matrix, which onFrameUpdate resets to the preview
            // matrix on its next pass.
            shrinkFilter.setMatrix(GlUtil.IDENTITY_MATRIX);
            renderShrink();

            frameRenderer.unbind();
            return shrinkTexture;
        }
        catch (Exception e) {
            return primaryFrame.retain();
        }
    }

    /**
     * Copies the edited texture and then redraws the preview. The caller must release the returned
     * texture.
     */
    public Texture getTextureId() {
        try {
            final EffectRenderer effectRenderer = new EffectRenderer();
            final Texture output = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(output);
            effectRenderer.draw(null, null, primaryFrame.getId());
            frameRenderer.unbind();

            effectRenderer.release();
            onFrameUpdate();
            return output;
        }
        catch (Exception e) {
            return primaryFrame.retain();
        }

    }

    /**
     * Takes ownership of the given texture and releases the previous edited texture.
     */
    public void setTextureId(Texture textureId) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        this.primaryFrame = textureId;
    }

    @Override
    public void processWithCallback(OnFinishListener onFinishListener) {
        saveResult(onFinishListener);
    }

    private void saveResult(OnFinishListener onFinishListener) {
        final Texture finalTexture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(finalTexture);

        shrinkFilter.setMatrix(GlUtil.IDENTITY_MATRIX);
        renderShrink();

        // The result is read while the export frameRenderer is still bound, so getResult must come
        // before unbind.
        final Bitmap bitmap = getResult();
        frameRenderer.unbind();
        finalTexture.release();
        // If there is no bitmap, the listener is never called.
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, true);
            onFinishListener.onFinish();
        }
    }
}
