/*
 * Previews and exports a matte edit in which ProtectFilter combines the backup image, the
 * MatteEffect output and a brush mask at a strength set by setStrength. onInitFilters shows the
 * untouched image once, then builds MatteEffect from the processed bitmap and keeps the texture it
 * reports in maskResult for later draws. drawMagnified swaps in a new brush mask bitmap on the
 * render thread and redraws. processWithCallback renders the same blend from a fresh backup
 * texture into PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import app.gl9.FrameRect;
import app.mask.ProtectFilter;
import com.welnolix.perfectme.render.effect.MatteEffect;
import com.welnolix.perfectme.util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class MatteTextureView extends MagnifierTextureView {
    /**
     * With the 0.8 scaling in initView, the default strength gives a blend of 0.64.
     */
    private float strength = 0.8f;
    /**
     * Stays -1 until MatteEffect's frame callback reports a texture.
     */
    private int maskResult = -1;
    private int maskTexture = -1;
    private MatteEffect matteFilter;
    private ProtectFilter matteBlendFilter;
    private Paint paint = new Paint();

    public MatteTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        releaseSurfaces();
    }

    @Override
    public void drawMagnified(Bitmap bitmap, int[] points) {
        postToRenderThread(() -> {
            // magnifierEnabled is cleared while the mask is replaced and the frame redrawn, then
            // set again.
            magnifierEnabled = false;
            // The previous mask is deleted only when one exists; the upload then replaces it,
            // including the placeholder mask from makeCurrent.
            if (maskTexture != -1) {
                GlUtil.deleteTexture(maskTexture);
            }
            maskTexture = GlUtil.loadTexture(bitmap);
            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        if (matteBlendFilter == null) {
            return;
        }
        // Ensures primaryFrame and a placeholder mask exist before anything is drawn.
        makeCurrent();
        clearScreen();
        // The first draw after onInitFilters shows the unprocessed image a single time and clears the
        // flag.
        if (enabled) {
            enabled = false;
            setFrame(primaryFrame);
            return;
        }
        matteBlendFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        // initView draws the blend into the target bound just above.
        initView();
        frameRenderer.unbind();
        setFrame(texture);
        texture.release();
    }

    @Override
    public void onReleaseResources() {
        if (matteFilter != null) {
            matteFilter.release();
        }
        if (matteBlendFilter != null) {
            matteBlendFilter.release();
        }

    }

    @Override
    public void onInitFilters() {
        new EffectRenderer();
        enabled = true;
        // The old source is released here and rebuilt by makeCurrent in the onFrameUpdate below,
        // which shows it unprocessed because enabled is set.
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = null;
        matteBlendFilter = new ProtectFilter();
        onFrameUpdate();

        FrameRect imageSize = new FrameRect();
        imageSize.viewWidth = getWidth();
        imageSize.viewHeight = getHeight();
        imageSize.width = imageWidth;
        imageSize.height = imageHeight;
        matteFilter = new MatteEffect(getContext(), imageSize,
                PageCache.getInstance().getProcessedBitmap());
        // Receives primaryFrame's texture id, or -1 if the draw above returned before makeCurrent
        // ran, for example with no preview surface.
        matteFilter.setStrength(primaryFrame == null ? -1 : primaryFrame.getId());
        // The callback's texture replaces the source in later blends.
        matteFilter.setFrameCallback(texture -> maskResult = texture);

        onFrameUpdate();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    /**
     * Must be called with a frameRenderer bound. Until the matte result arrives, the source stands
     * in for it, and the blend strength is scaled by 0.8, so 1.0 gives 0.8.
     */
    public void initView() {
        matteBlendFilter.drawWithParams(primaryFrame.getId(),
                maskResult == -1 ? primaryFrame.getId() : maskResult,
                maskTexture, 0.8f * strength, true);
    }

    public void releaseSurfaces() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);
    }

    public void makeCurrent() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        // The placeholder is an empty ARGB bitmap of image size, passed through scaleToFitSafe
        // with 300 by 300, so draws have a mask before the user paints one. It is uploaded only
        // while maskTexture is -1.
        if (maskTexture == -1) {
            Bitmap emptyBmp = Bitmap.createBitmap(imageWidth, imageHeight,
                    Bitmap.Config.ARGB_8888);
            emptyBmp = BitmapUtils.scaleToFitSafe(emptyBmp, 300f, 300f);
            maskTexture = OpenGlUtils.loadTexture(emptyBmp, maskTexture, true);
        }
    }

    /**
     * Runs on the calling thread without posting, using a source rebuilt from the backup bitmap.
     * The listener is called only when the read-back returns a bitmap.
     */
    private void exportResult(BaseTextureView.OnFinishListener listener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        this.matteBlendFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        initView();
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        texture.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        exportResult(listener);
    }
}
