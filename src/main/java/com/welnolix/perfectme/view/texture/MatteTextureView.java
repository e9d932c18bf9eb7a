package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.face3.ImageSize;
import com.welnolix.perfectme.shader2.ProtectFilter;
import com.welnolix.perfectme.render.effect.MatteEffect;
import com.welnolix.perfectme.util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Magnifier texture view that blends a matte effect result over the image through a user-drawn
 * protect mask scaled by strength.
 */
public class MatteTextureView extends MagnifierTextureView {
    private float strength = 0.8f;
    private int maskResult = -1;
    private int maskTexture = -1;
    private MatteEffect matteFilter;
    private ProtectFilter matteBlendFilter;
    private Paint paint = new Paint();

    public MatteTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        releaseSurfaces();
    }

    /**
     * Magnifier drawing is switched off while the mask is replaced and redrawn, then switched back
     * on.
     */
    @Override
    public void drawMagnified(Bitmap bitmap, int[] points) {
        runOnGlThread(() -> {
            magnifierEnabled = false;
            if (maskTexture != -1) {
                GlUtil.deleteTexture(maskTexture);
            }
            maskTexture = GlUtil.loadTexture(bitmap);
            drawContent();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void drawContent() {
        if (screenSurface == null) {
            return;
        }
        if (matteBlendFilter == null) {
            return;
        }
        makeCurrent();
        clearFrame();
        // The first draw after initEffect shows the unprocessed image a single time and clears the
        // flag.
        if (enabled) {
            enabled = false;
            setEffect(effectTexture);
            return;
        }
        matteBlendFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        Texture texture = textureCache.obtainTexture(imageWidth, imageHeight);
        textureCache.bindFrameBuffer(texture);
        initView();
        textureCache.unbindFrameBuffer();
        setEffect(texture);
        texture.release();
    }

    @Override
    public void onRelease() {
        if (matteFilter != null) {
            matteFilter.start();
        }
        if (matteBlendFilter != null) {
            matteBlendFilter.release();
        }

    }

    @Override
    public void initEffect() {
        new EffectRenderer();
        enabled = true;
        if (effectTexture != null) {
            effectTexture.release();
        }
        effectTexture = null;
        matteBlendFilter = new ProtectFilter();
        drawContent();

        ImageSize imageSize = new ImageSize();
        imageSize.viewWidth = getWidth();
        imageSize.viewHeight = getHeight();
        imageSize.imageWidth = imageWidth;
        imageSize.imageHeight = imageHeight;
        matteFilter = new MatteEffect(getContext(), imageSize,
                PageCache.getInstance().getProcessedBitmap());
        // Receives the effect texture id, or -1 when no texture exists yet.
        matteFilter.setStrength(effectTexture == null ? -1 : effectTexture.getId());
        matteFilter.setFrameCallback(texture -> maskResult = texture);

        drawContent();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        runOnGlThread(this::drawContent);
    }

    /**
     * Must be called with a framebuffer bound. Until the matte result arrives, the source stands
     * in for it, and the blend strength is scaled by 0.8, so 1.0 gives 0.8.
     */
    public void initView() {
        matteBlendFilter.draw(effectTexture.getId(),
                maskResult == -1 ? effectTexture.getId() : maskResult,
                maskTexture, 0.8f * strength, true);
    }

    public void releaseSurfaces() {
        paint.setColor(-1);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);
    }

    /**
     * Lazily creates the source texture, plus an empty mask whose longest side is reduced to at
     * most 300.
     */
    public void makeCurrent() {
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (maskTexture == -1) {
            Bitmap emptyBmp = Bitmap.createBitmap(imageWidth, imageHeight,
                    Bitmap.Config.ARGB_8888);
            emptyBmp = BitmapUtils.scaleToFitSafe(emptyBmp, 300f, 300f);
            maskTexture = OpenGlUtils.loadTexture(emptyBmp, maskTexture, true);
        }
    }

    /**
     * Reloads the source from the backup bitmap before drawing, so an export never reuses a stale
     * texture. The listener runs only when a bitmap is read back.
     */
    private void exportResult(BaseTextureView.OnFinishListener listener) {
        if (effectTexture != null) {
            effectTexture.release();
        }
        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        Texture texture = textureCache.obtainTexture(imageWidth, imageHeight);
        textureCache.bindFrameBuffer(texture);
        this.matteBlendFilter.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        initView();
        Bitmap bitmap = getResult();
        textureCache.unbindFrameBuffer();
        texture.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        exportResult(listener);
    }
}
