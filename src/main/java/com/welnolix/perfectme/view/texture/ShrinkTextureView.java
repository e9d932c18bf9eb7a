package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.bean.ShrinkHistoryBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.render.EffectRenderer;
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
    private float scale3 = 0.5f;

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
    public void initEffect() {
        renderer10 = new EffectRenderer();
        shrinkFilter = new ShrinkFilter();
        if (effectTexture != null) {
            effectTexture.release();
            effectTexture = null;
        }
        // Passes the image size in pixels to the filter, so it must be set after the image
        // dimensions are known and before the first draw.
        size = new float[]{imageWidth,imageHeight};

        drawContent();
    }


    // Draws the shrink effect into the currently bound framebuffer; the radius only applies to the edited texture.
    public void renderShrink() {
        final Texture current = showEdited?effectTexture:effectTexture2;
        // The filter gets 1 - scale3 rather than scale3, so the default scale of 0.5 passes 0.5
        // and a scale of 0.8 passes 0.2.
        shrinkFilter.draw(current.getId(), center, showEdited? radius:0.0f, 1 - scale3, offset, 0.7f, size);
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || shrinkFilter == null) {
            return;
        }
        // Despite the name, this only recreates the edited and original textures when they are
        // null, so the draw below always has a source.
        releaseSurfaces();
        clearFrame();

        shrinkFilter.setMatrix(GlUtil.PREVIEW_MATRIX);
        //拖动形状绘制
        final Texture shrinkTexture = textureCache.obtain(imageWidth,imageHeight);
        textureCache.bind(shrinkTexture);
        renderShrink();
        textureCache.unbind();

        // The shrink result is copied into a second texture before display, so the intermediate
        // can be released here and only the copy reaches setEffect.
        final Texture frameBufferToScreen = textureCache.obtain(imageWidth,imageHeight);
        textureCache.bind(frameBufferToScreen);
        renderer10.draw(GlUtil.PREVIEW_MATRIX, null, shrinkTexture.getId());
        textureCache.unbind();
        shrinkTexture.release();
        setEffect(frameBufferToScreen);

        // setEffect is given the frame and this reference is dropped afterwards, so the view must
        // hold its own reference if it keeps the texture.
        frameBufferToScreen.release();
    }

    // Creates the edited and original textures from the backup bitmap when missing.
    public void releaseSurfaces() {
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (effectTexture2 == null) {
            effectTexture2 = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }


    @Override
    public void onRelease() {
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
     * Strength and scale are the same value, scale3.
     */
    public float getStrength() {
        return scale3;
    }

    public float getScale() {
        return scale3;
    }

    public void setScale(float scale) {
        this.scale3 = scale;
        // Redraws on the GL thread because the filter and textures belong to that context.
        // setCenter and setRadius do not redraw.
        runOnGlThread(this::drawContent);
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
        runOnGlThread(this::drawContent);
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
            final Texture shrinkTexture = textureCache.obtain(imageWidth, imageHeight);
            textureCache.bind(shrinkTexture);

            // This leaves the filter on the export matrix, which drawContent resets to the preview
            // matrix on its next pass.
            shrinkFilter.setMatrix(GlUtil.EXPORT_MATRIX);
            renderShrink();

            textureCache.unbind();
            return shrinkTexture;
        }
        catch (Exception e) {
            return effectTexture.retain();
        }
    }

    /**
     * Copies the edited texture and then redraws the preview. The caller must release the returned
     * texture.
     */
    public Texture getTextureId() {
        try {
            final EffectRenderer effectRenderer = new EffectRenderer();
            final Texture output = textureCache.obtain(imageWidth, imageHeight);
            textureCache.bind(output);
            effectRenderer.draw(null, null, effectTexture.getId());
            textureCache.unbind();

            effectRenderer.release();
            drawContent();
            return output;
        }
        catch (Exception e) {
            return effectTexture.retain();
        }

    }

    /**
     * Takes ownership of the given texture and releases the previous edited texture.
     */
    public void setTextureId(Texture textureId) {
        if (effectTexture != null) {
            effectTexture.release();
        }
        this.effectTexture = textureId;
    }

    @Override
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        saveResult(onFinishListener);
    }

    private void saveResult(OnFinishListener onFinishListener) {
        final Texture finalTexture = textureCache.obtain(imageWidth, imageHeight);
        textureCache.bind(finalTexture);

        shrinkFilter.setMatrix(GlUtil.EXPORT_MATRIX);
        renderShrink();

        // The result is read while the export framebuffer is still bound, so getResult must come
        // before unbind.
        final Bitmap bitmap = getResult();
        textureCache.unbind();
        finalTexture.release();
        // If there is no bitmap, the listener is never called.
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, true);
            onFinishListener.onFinish();
        }
    }
}
