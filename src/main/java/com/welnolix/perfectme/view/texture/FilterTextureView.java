/*
 * Previews and applies a filter to the page cache's backup bitmap. A filter resource supplies two
 * image files that are turned into textures on the render thread: filterTexture from the file
 * named by getFilter and lutTexture from the file named by getImageName. applyFilterAt blends
 * primaryFrame with filterTexture at strength and then runs the lookup pass with lutTexture, and
 * this one path serves the preview, the saved result and captureBitmap. Before the renderers
 * exist, setFilter only records the resource, and initRenderers replays it once they do.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.core.util.Consumer;

import app.gl4.Texture;

import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.PageCache;
import app.beauty2.BlendMode;
import com.welnolix.perfectme.filter.lut.BlendFilter;
import com.welnolix.perfectme.filter.lut.LutFilter;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapFileWriter;

public class FilterTextureView extends BaseTextureView {
    /**
     * Blended over primaryFrame; while it is null the frame is shown unfiltered.
     */
    private Texture filterTexture;
    /**
     * Weight passed to both the blend pass and the lookup pass; 0 shows the unfiltered frame.
     */
    private float strength = 1.0f;
    private EffectRenderer effectRenderer;
    private BlendFilter blendEffect;
    private LutFilter lutEffect;
    private Texture lutTexture;
    /**
     * Derived from the current resource; it supplies the source id given to lutEffect.
     */
    private BlendMode filterType = BlendMode.NONE;

    public FilterTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates any missing renderer and marks the view enabled so setFilter loads images. It drops
     * primaryFrame so the next draw rebuilds it from the page cache, and replays a filter chosen
     * before the GL side was ready.
     */
    private void initRenderers() {
        if (effectRenderer == null) {
            effectRenderer = new EffectRenderer();
        }
        if (blendEffect == null) {
            blendEffect = new BlendFilter();
        }
        if (lutTexture == null) {
            lutEffect = new LutFilter();
        }
        enabled = true;
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        if (currentResource != null) {
            setFilter(currentResource);
        }
    }

    /**
     * Returns a texture the caller must release: a retained primaryFrame when there is no filter,
     * the strength is zero or the original is shown, and otherwise the blend output passed through
     * applyLut, with the intermediate released here. primaryFrame must not be null, so callers run
     * initView first.
     */
    public Texture applyFilterAt(int textureWidth, int textureHeight) {
        Texture newTexture = primaryFrame.retain();
        if (filterTexture != null
                && strength != 0
                && showEdited) {
            Texture texture = blendFilter(primaryFrame, filterTexture, strength, textureWidth, textureHeight);
            newTexture.release();
            newTexture = applyLut(texture, lutTexture, strength, textureWidth, textureHeight);
            texture.release();
        }
        return newTexture;
    }

    @Override
    public void onFrameUpdate() {
        // Skips drawing until the preview surface and the blend filter exist.
        if (previewSurface == null || blendEffect == null || filterType == null) {
            return;
        }
        clearScreen();
        // Rebuilds primaryFrame if an earlier step dropped it.
        initView();
        Texture texture = applyFilterAt(imageWidth, imageHeight);
        setFrame(texture);
        texture.release();
    }

    @Override
    public void onReleaseResources() {
        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
        }
        if (blendEffect != null) {
            blendEffect.release();
            blendEffect = null;
        }
        if (lutEffect != null) {
            lutEffect.release();
            lutEffect = null;
        }
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
        }
        if (filterTexture != null) {
            filterTexture.release();
            filterTexture = null;
        }
    }

    @Override
    public void onInitFilters() {
        initRenderers();
        onFrameUpdate();
    }

    private StickerBean.ResourceBean currentResource = null;

    /**
     * Bitmaps are decoded on the calling thread and become textures only on the render thread,
     * where the old textures are released and the bitmaps are recycled after upload. Nothing
     * changes when the getFilter file fails to load. A missing image file leaves lutTexture null,
     * so applyLut passes the blend through.
     */
    public void setFilter(StickerBean.ResourceBean resourceBean) {
        this.filterType = BlendMode.getFilter(resourceBean);
        this.currentResource = resourceBean;
        if (!enabled) {
            return;
        }
        Bitmap blendBitmap = BitmapFileWriter.loadScaledBitmap(getContext(), resourceBean.getImageName(), 1);
        Bitmap lutBitmap = BitmapFileWriter.loadScaledBitmap(getContext(), resourceBean.getFilter(), 1);
        if (lutBitmap == null) {
            return;
        }
        postToRenderThread(() -> {
            if (filterTexture != null) {
                filterTexture.release();
            }
            filterTexture = new Texture(lutBitmap);
            lutBitmap.recycle();

            if (lutTexture != null) {
                lutTexture.release();
            }
            lutTexture = null;
            if (blendBitmap != null) {
                // If setting the source id or creating the texture throws, lutTexture stays null
                // and the blend-only result is shown.
                try {
                    lutEffect.setSrcId(filterType.getSrcId());
                    lutTexture = new Texture(blendBitmap);
                    blendBitmap.recycle();
                } catch (Exception ignored) {
                }
            }
            onFrameUpdate();
        });
    }

    /**
     * Stores the value at once and redraws on the render thread.
     */
    public void setStrength(float value) {
        strength = value;
        postToRenderThread(this::onFrameUpdate);
    }

    public void initView() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    /**
     * Reloads the frame from the current backup bitmap, refits the view to its size and redraws;
     * any exception is swallowed.
     */
    public void releaseSurfaces() {
        try {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            setSourceBitmap(PageCache.getInstance().getBackupBitmap());
            onFrameUpdate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the filter, so applyFilterAt shows the plain frame, then calls postFaceUpdate.
     */
    public void makeCurrent() {
        if (filterTexture != null) {
            filterTexture.release();
        }
        filterTexture = null;
        postFaceUpdate();
    }

    /**
     * Draws the blend of texture and filterTexture at intensity into a new target of the given
     * size and returns it for the caller to release; the extra retain and release on texture
     * cancel out.
     */
    private Texture blendFilter(Texture texture, Texture filterTexture, float intensity, int textureWidth, int textureHeight) {
        Texture newTexture = texture.retain();
        Texture targetTexture = frameRenderer.obtain(textureWidth, textureHeight);
        frameRenderer.bindTarget(targetTexture);
        blendEffect.draw(texture.getId(), filterTexture.getId(), intensity, -0.05f);
        frameRenderer.unbind();
        newTexture.release();
        return targetTexture;
    }

    /**
     * Fits the image inside the view at its own aspect ratio and centers it with an offset on one
     * axis. Example: a 1000x500 image in a 1080x1920 view has ratio 2, which is above 0.5625, so
     * offsetX is 0 and offsetY is round((1920 - 0.5 * 1080) / 2) = 690.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        float imageScale = imageWidth / (float) imageHeight;
        float viewScale = getViewWidth() / (float) getViewHeight();
        if (imageScale > viewScale) {
            offsetX = 0;
            offsetY = Math.round((getViewHeight() - (imageHeight / (float) imageWidth) * getViewWidth()) / 2);
        } else {
            offsetX = Math.round((getViewWidth() - (imageWidth / (float) imageHeight) * getViewHeight()) / 2);
            offsetY = 0;
        }
        updateTexCoords(true);
    }

    /**
     * Renders the filter at full image size, reads the pixels back and stores them in the page
     * cache; onFinishListener is called only when a bitmap was read.
     */
    private void saveFilterResult(OnFinishListener onFinishListener) {
        initView();
        Texture texture = applyFilterAt(imageWidth, imageHeight);
        Bitmap bitmap = texture.readBitmap(false);
        texture.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, true);
            onFinishListener.onFinish();
        }
    }

    /**
     * Without a lookup texture it returns the input retained; otherwise it draws into a new target
     * with the identity texture matrix. Either result must be released by the caller.
     */
    private Texture applyLut(Texture texture, Texture lutTexture, float intensity, int textureWidth, int textureHeight) {
        if (lutTexture == null) {
            return texture.retain();
        }
        Texture outputTexture = frameRenderer.obtain(textureWidth, textureHeight);
        frameRenderer.bindTarget(outputTexture);
        lutEffect.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        lutEffect.draw(texture.getId(), lutTexture.getId(), intensity);
        frameRenderer.unbind();
        return outputTexture;
    }

    @Override
    public void processWithCallback(OnFinishListener onFinishListener) {
        saveFilterResult(onFinishListener);
    }

    /**
     * Rebuilds primaryFrame from the latest backup bitmap and renders on the calling thread rather
     * than posting to the render thread.
     */
    public void captureBitmap(Consumer<Bitmap> consumer) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        Texture texture = applyFilterAt(imageWidth, imageHeight);
        Bitmap bitmap = texture.toBitmap();
        texture.release();
        consumer.accept(bitmap);
    }
}
