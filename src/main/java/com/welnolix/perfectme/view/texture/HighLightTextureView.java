package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.face3.ImageSize;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.ProtectFilter;
import com.welnolix.perfectme.effect4.ChainEffect;
import com.welnolix.perfectme.util.BitmapUtils;

/**
 * Blends a highlight texture over the source image through a painted mask.
 */
public class HighLightTextureView extends MagnifierTextureView {
    private ProtectFilter highlightRenderer;
    private ChainEffect highlightFilter;

    private float strength = 0.8f;

    private int highlightTextureId = -1;
    private int maskTextureId = -1;

    private Paint paint = new Paint();

    public HighLightTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only sets up the paint. Despite its name, this does not release any surfaces.
        releaseSurfaces();
    }

    @Override
    public void drawMagnified(Bitmap strokeBitmap, int[] params) {
        runOnGlThread(() -> {
            magnifierEnabled = false;
            GlUtil.deleteTexture(maskTextureId);
            maskTextureId = GlUtil.createTexture(strokeBitmap);
            drawContent();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || highlightRenderer == null) {
            return;
        }

        makeCurrent();

        clearFrame();

        // The first draw after initEffect shows the unedited source. Later draws apply the
        // highlight.
        if (enabled) {
            enabled = false;
            setEffect(effectTexture);
        } else {
            highlightRenderer.setInputTexture(GlUtil.NO_TEXTURE);
            Texture fb = textureCache.createFramebuffer(imageWidth, imageHeight);
            textureCache.bind(fb);
            // Draws through the highlight renderer into the bound framebuffer.
            initView();
            textureCache.unbind();
            setEffect(fb);
            fb.release();
        }
    }

    @Override
    public void onRelease() {
        if (highlightFilter != null) {
            highlightFilter.start();
        }
        if (highlightRenderer != null) {
            highlightRenderer.release();
        }
    }

    @Override
    public void initEffect() {
        enabled = true;
        effectTexture = null;
        highlightRenderer = new ProtectFilter();

        drawContent();

        ImageSize imageSize = new ImageSize();
        imageSize.viewWidth = getWidth();
        imageSize.viewHeight = getHeight();
        imageSize.imageWidth = imageWidth;
        imageSize.imageHeight = imageHeight;

        highlightFilter = new ChainEffect(getContext(), imageSize, PageCache.getInstance().getProcessedBitmap());
        highlightFilter.setListener(texture -> highlightTextureId = texture);
        // The chain effect delivers highlightTextureId asynchronously through its listener. Until
        // then, initView falls back to the source texture.
        highlightFilter.pause();
        drawContent();
    }

    public void setStrength(float p) {
        this.strength = p;
        runOnGlThread(this::drawContent);
    }

    public void initView() {
        // falls back to the source texture until the highlight texture is ready
        highlightRenderer.draw(
                effectTexture.getId(), highlightTextureId == -1 ? effectTexture.getId() : highlightTextureId,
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
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        // The default mask is a blank bitmap scaled to fit within 300x300.
        if (maskTextureId == -1) {
            Bitmap newBmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Bitmap scaledBitmap = BitmapUtils.scaleToFitSafe(newBmp, 300, 300);
            maskTextureId = GlUtil.createTexture(scaledBitmap);

            BitmapUtils.recycleBitmap(scaledBitmap);
        }
    }

    private void renderResult(OnFinishListener listener) {
        if (effectTexture != null) {
            effectTexture.release();
        }
        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());

        // This local name shadows the field. The field, rebuilt from the backup bitmap above, is
        // the input, and the local is the output framebuffer.
        Texture effectTexture = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(effectTexture);
        highlightRenderer.setInputTexture(GlUtil.NO_TEXTURE);
        initView();
        Bitmap newBitmap = getResult();

        textureCache.unbind();
        effectTexture.release();

        if (newBitmap != null) {
            PageCache.getInstance().updateBitmap(newBitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        renderResult(listener);
    }
}
