/*
 * Previews and exports a skin-smoothing result that FaceHighlightFilter draws from the backup
 * image, a smoothed region texture and a user mask. onInitFilters first draws with the source in
 * place of the smoothed region, then runs SmoothMaskEffect once over the backup image and keeps
 * the texture its frame callback reports in maskRegionTexture. setMaskTexture and setStrength post
 * redraws to the render thread, and processWithCallback reads the same draw back into PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import app.gl9.FrameRect;
import app.mask.FaceHighlightFilter;
import com.welnolix.perfectme.render.effect.SmoothMaskEffect;
import com.welnolix.perfectme.util.BitmapUtils;

public class ManualSmoothTextureView extends BaseTextureView {
    private SmoothMaskEffect bilateralFilter;
    private FaceHighlightFilter smoothFilter;

    private float strength = 0.7f;
    /**
     * GL texture id of the user mask, where -1 means none has been uploaded yet.
     */
    public int maskTexture = -1;
    /**
     * Stays -1 until SmoothMaskEffect's frame callback delivers a texture; until then the source
     * texture is passed in its place.
     */
    private int maskRegionTexture = -1;

    public ManualSmoothTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener listener) {
        exportResult(listener);
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        // Draws are skipped until onInitFilters has created the highlight filter.
        if (smoothFilter == null) {
            return;
        }
        releaseSurfaces();
        clearScreen();
        smoothFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        smoothFilter.drawHighlight(
                primaryFrame.getId(),
                maskRegionTexture == -1 ? primaryFrame.getId() : maskRegionTexture,
                maskTexture,
                primaryFrame.getId(),
                showEdited ? strength : 0,
                0
        );
        frameRenderer.unbind();
        setFrame(texture);
        texture.release();
    }

    @Override
    public void onReleaseResources() {
        if (bilateralFilter != null) {
            bilateralFilter.release();
        }
    }

    @Override
    public void onInitFilters() {
        // Nulling primaryFrame makes releaseSurfaces load it again from the backup bitmap on the
        // next draw.
        primaryFrame = null;
        maskTexture = -1;
        smoothFilter = new FaceHighlightFilter();
        onFrameUpdate();

        FrameRect imageSize = new FrameRect();
        imageSize.viewWidth = getWidth();
        imageSize.viewHeight = getHeight();
        imageSize.width = imageWidth;
        imageSize.height = imageHeight;
        bilateralFilter = new SmoothMaskEffect(getContext(), imageSize, null);
        // The effect uses scale 6 and range 0.3, and its mask colour comes from a 100 by 100 red
        // bitmap that is recycled once it has been uploaded.
        bilateralFilter.setScaleFactor(6f);
        bilateralFilter.setRangeFactor(0.3f);
        bilateralFilter.applyProgress(GlUtil.loadTexture(PageCache.getInstance().getBackupBitmap()), false);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bilateralFilter.setMaskColor(GlUtil.loadTexture(bitmap));
        BitmapUtils.recycleBitmap(bitmap);
        // The region covers the top-left quarter of the image; a 1000 by 800 image gives a rect
        // from (0,0) to (500,400).
        RectF rectF =
                new RectF(0, 0, imageWidth / 2.0f, imageHeight / 2.0f);
        bilateralFilter.setRegion(imageWidth, imageHeight, rectF, 0.0f);
        bilateralFilter.setFrameCallback(texture -> maskRegionTexture = texture);
        bilateralFilter.process();

        // A second draw picks up maskRegionTexture if the callback set it during process().
        onFrameUpdate();
    }

    public void setMaskTexture(Bitmap noPatchedMask) {
        postToRenderThread(() -> {
            // The old mask texture is deleted before the new one is uploaded, and both GL calls
            // run on the render thread.
            GlUtil.deleteTexture(maskTexture);
            maskTexture = GlUtil.loadTexture(noPatchedMask);
            onFrameUpdate();
        });
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    public void releaseSurfaces() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    /**
     * Rebuilds the source from the backup bitmap and renders with the same arguments as
     * onFrameUpdate. The listener is not called when the read-back fails.
     */
    private void exportResult(BaseTextureView.OnFinishListener listener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        // Drawn into an image-sized target and read back while it is still bound.
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        smoothFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        smoothFilter.drawHighlight(
                primaryFrame.getId(),
                maskRegionTexture == -1 ? primaryFrame.getId() : maskRegionTexture,
                maskTexture,
                primaryFrame.getId(),
                showEdited ? strength : 0,
                0
        );
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        texture.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            listener.onFinish();
        }
    }

}
