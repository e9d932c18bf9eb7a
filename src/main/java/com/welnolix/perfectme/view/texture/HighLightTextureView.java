/*
 * Applies a highlight effect over the source, limited by a painted mask and blended at strength.
 * onInitFilters creates ProtectFilter and calls onFrameUpdate once, which shows the unedited
 * source and clears enabled. It then starts ChainEffect on the processed bitmap, which reports its
 * output texture through a listener, and calls onFrameUpdate again, which draws the blend.
 * drawMagnified replaces the mask with the user's stroke bitmap, and renderResult draws the same
 * blend at image size and writes it back to PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import app.gl9.FrameRect;
import app.gl6.GlUtil;
import app.mask.ProtectFilter;
import com.welnolix.perfectme.effect4.ChainEffect;
import com.welnolix.perfectme.util.BitmapUtils;

public class HighLightTextureView extends MagnifierTextureView {
    private ProtectFilter highlightRenderer;
    private ChainEffect highlightFilter;

    private float strength = 0.8f;

    /**
     * -1 until ChainEffect's listener delivers a texture. Until then initView feeds the source in
     * its place.
     */
    private int highlightTextureId = -1;
    /**
     * -1 makes makeCurrent create a blank mask. drawMagnified replaces it with each new stroke.
     */
    private int maskTextureId = -1;

    private Paint paint = new Paint();

    public HighLightTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Despite its name, this only configures the fill paint.
        releaseSurfaces();
    }

    @Override
    public void drawMagnified(Bitmap strokeBitmap, int[] params) {
        postToRenderThread(() -> {
            magnifierEnabled = false;
            // The old mask is deleted before the stroke bitmap is uploaded in its place, all on
            // the render thread.
            GlUtil.deleteTexture(maskTextureId);
            maskTextureId = GlUtil.createTexture(strokeBitmap);
            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || highlightRenderer == null) {
            return;
        }

        // Lazily creates the source and mask textures that initView reads.
        makeCurrent();

        clearScreen();

        // The first draw after onInitFilters shows the unedited source. Later draws apply the
        // highlight.
        if (enabled) {
            enabled = false;
            setFrame(primaryFrame);
        } else {
            highlightRenderer.setInputTexture(GlUtil.NO_TEXTURE);
            Texture fb = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(fb);
            // Draws through the highlight renderer into the bound frameRenderer.
            initView();
            frameRenderer.unbind();
            setFrame(fb);
            fb.release();
        }
    }

    @Override
    public void onReleaseResources() {
        if (highlightFilter != null) {
            highlightFilter.release();
        }
        if (highlightRenderer != null) {
            highlightRenderer.release();
        }
    }

    @Override
    public void onInitFilters() {
        enabled = true;
        primaryFrame = null;
        // primaryFrame is set to null above so makeCurrent reloads it for the current image. Once
        // highlightRenderer is non-null, the guard in onFrameUpdate lets drawing proceed.
        highlightRenderer = new ProtectFilter();

        onFrameUpdate();

        FrameRect imageSize = new FrameRect();
        imageSize.viewWidth = getWidth();
        imageSize.viewHeight = getHeight();
        imageSize.width = imageWidth;
        imageSize.height = imageHeight;

        highlightFilter = new ChainEffect(getContext(), imageSize, PageCache.getInstance().getProcessedBitmap());
        // The listener stores whatever texture id ChainEffect reports. The second onFrameUpdate
        // below draws with it if it has arrived, or with the source if not.
        highlightFilter.setListener(texture -> highlightTextureId = texture);
        highlightFilter.process();
        onFrameUpdate();
    }

    public void setStrength(float p) {
        this.strength = p;
        postToRenderThread(this::onFrameUpdate);
    }

    public void initView() {
        // falls back to the source texture until the highlight texture is ready
        highlightRenderer.drawWithParams(
                primaryFrame.getId(), highlightTextureId == -1 ? primaryFrame.getId() : highlightTextureId,
                maskTextureId, strength, true);
    }

    public void releaseSurfaces() {
        //画笔
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
    }

    public void makeCurrent() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (maskTextureId == -1) {
            Bitmap newBmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // The blank mask is scaled to fit within 300x300 before upload, so it does not need
            // the full image resolution.
            Bitmap scaledBitmap = BitmapUtils.scaleToFitSafe(newBmp, 300, 300);
            maskTextureId = GlUtil.createTexture(scaledBitmap);

            BitmapUtils.recycleBitmap(scaledBitmap);
        }
    }

    private void renderResult(OnFinishListener listener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());

        // This local name shadows the field. The field, rebuilt from the backup bitmap above, is
        // the input, and the local is the output frameRenderer.
        Texture primaryFrame = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(primaryFrame);
        highlightRenderer.setInputTexture(GlUtil.NO_TEXTURE);
        initView();
        // Read before unbind, while the output target is still bound.
        Bitmap newBitmap = getResult();

        frameRenderer.unbind();
        primaryFrame.release();

        if (newBitmap != null) {
            PageCache.getInstance().updateBitmap(newBitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        renderResult(listener);
    }
}
