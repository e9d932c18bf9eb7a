package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.gl4.Texture;
import app.gl2.ShaderAssets;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.brightness.BrightnessFilter;
import com.welnolix.perfectme.shader2.hair.CopyRenderer;
import com.welnolix.perfectme.shader2.hair.HairRenderer;
import com.welnolix.perfectme.shader2.hair.OverlayRenderer;
import com.welnolix.perfectme.util.BitmapUtils;

/**
 * Recolors hair by blending a color texture over the image through a stroke mask.
 */
public class HairTextureView extends MagnifierTextureView {
    private Texture cachedTexture;

    public interface TextureIdCallback {
        void onTextureReady(int textureId);
    }

    private float strength = 0.8f;

    private HairRenderer hairRenderer;
    private CopyRenderer copyRenderer;
    private OverlayRenderer overlayRenderer;
    private BrightnessFilter brightnessFilter;

    public int colorTextureId = -1;
    public int strokeTextureId = -1;

    private float[] textureSize = new float[2];
    float[] texCoordsIn = {0, 0, 1, 1};
    float[] texCoordsOut = {0, 0, 1, 1};
    float[] cropRect = {0, 0, 0, 0};

    public String colorImagePath = "hair/image/1.webp";
    private float brightnessStrength = 0.5f;
    public boolean colorCleared;

    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private Paint paint = new Paint();
    private Matrix inverseMatrix = new Matrix();

    public HairTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Renders the recolor pass into one framebuffer, then copies it into a second one that is
     * returned. The caller owns the returned texture and must release it.
     */
    private Texture getColorTexture() {
        Texture effectTexture1 = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(effectTexture1);
        hairRenderer.render(GlUtil.NO_TEXTURE);
        hairRenderer.apply(
                effectTexture.getId(), strokeTextureId, colorTextureId, textureSize, texCoordsIn, texCoordsOut, cropRect,
                0f, 0, 1f
        );
        textureCache.unbind();

        Texture effectTexture2 = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(effectTexture2);
        copyRenderer.copy(effectTexture1.getId(), imageWidth, imageHeight);
        textureCache.unbind();
        effectTexture1.release();
        return effectTexture2;
    }

    public void loadColorResources() {
        if (effectTexture == null) {
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        // A value of -1 means there is no color texture yet, so it is decoded from colorImagePath.
        if (colorTextureId == -1) {
            Bitmap colorBitmap = BitmapUtils.decodeAssetBitmap(colorImagePath);
            colorTextureId = GlUtil.createTexture(colorBitmap);
        }
    }

    public void releaseCachedTexture() {
        runOnGlThread(() -> {
            if (cachedTexture != null) {
                cachedTexture.release();
                cachedTexture = null;
            }
        });
    }

    public void reloadColorTexture() {
        // colorCleared makes the overlay use strength 0 until a new color is set.
        colorCleared = true;
        runOnGlThread(() -> {
            GlUtil.deleteTexture(colorTextureId);
            requestDrawContent();
        });
    }

    /**
     * The touch point is mapped back through the inverse display matrix, and the offset is removed
     * before reading the pixel.
     */
    public void sampleColorAt(float x, float y, TextureIdCallback callback) {
        if (callback == null) {
            return;
        }
        float[] transformedPoint = new float[]{x, y};
        displayMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(transformedPoint);

        runOnGlThread(() -> {
            if (screenSurface == null || hairRenderer == null) {
                return;
            }

            // The first sample renders the overlay once into cachedTexture, which is sized to the
            // view minus its offsets. Later samples read from that cache until
            // releaseCachedTexture clears it.
            if (cachedTexture == null) {
                loadColorResources();
                clearFrame();
                overlayRenderer.render(GlUtil.NO_TEXTURE);
                Texture colorTexture = getColorTexture();
                // 创建帧缓冲
                cachedTexture = textureCache.createFramebuffer(
                        (int) (getWidth() - offsetX * 2),
                        (int) (getHeight() - offsetY * 2)
                );
                textureCache.bind(cachedTexture);

                // 渲染图像
                overlayRenderer.apply(
                        effectTexture.getId(),
                        colorTexture.getId(),
                        strokeTextureId,
                        textureSize,
                        texCoordsIn,
                        texCoordsOut,
                        0f,
                        showEdited && !colorCleared ? strength : 0f
                );

                int color = GlUtil.readPixelColor(
                        (int) (transformedPoint[0] - offsetX),
                        (int) (transformedPoint[1] - offsetY)
                );
                // The callback runs while the framebuffer is still bound, on the GL thread.
                callback.onTextureReady(color);

                // unbind fbo
                textureCache.unbind();

                // release resources
                colorTexture.release();
            } else {
                textureCache.bind(cachedTexture);
                int color = GlUtil.readPixelColor(
                        (int) (transformedPoint[0] - offsetX),
                        (int) (transformedPoint[1] - offsetY)
                );
                textureCache.unbind();
                callback.onTextureReady(color);
            }
        });
    }

    public float getBrightnessStrength() {
        return brightnessStrength;
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || hairRenderer == null) {
            return;
        }

        loadColorResources();

        clearFrame();
        overlayRenderer.render(GlUtil.NO_TEXTURE);
        Texture colorTexture = getColorTexture();
        // The color pass goes through the brightness filter before the overlay. Each intermediate
        // texture is released as soon as the next one exists.
        Texture brightnessTexture = brightnessFilter.apply(colorTexture, brightnessStrength, textureCache);
        colorTexture.release();
        Texture effectTexture = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(effectTexture);
        overlayRenderer.apply(this.effectTexture.getId(), brightnessTexture.getId(),
                strokeTextureId, textureSize, texCoordsIn, texCoordsOut, 0f, showEdited && !colorCleared ? strength : 0f);
        textureCache.unbind();
        brightnessTexture.release();

        setEffect(effectTexture);
        effectTexture.release();
    }

    @Override
    public void onRelease() {
        if (hairRenderer != null) {
            hairRenderer.release();
            hairRenderer = null;
        }
        if (brightnessFilter != null) {
            brightnessFilter.release();
            brightnessFilter = null;
        }
        if (cachedTexture != null) {
            cachedTexture.release();
            cachedTexture = null;
        }
        // The color texture is deleted here through ShaderAssets; other paths use GlUtil.
        if (colorTextureId != -1) {
            ShaderAssets.deleteTexture(colorTextureId);
            colorTextureId = -1;
        }
    }

    @Override
    public void initEffect() {
        enabled = true;
        effectTexture = null;
        hairRenderer = new HairRenderer();
        overlayRenderer = new OverlayRenderer();
        copyRenderer = new CopyRenderer();
        brightnessFilter = new BrightnessFilter();
        textureSize = new float[]{imageWidth, imageHeight};
        cropRect = new float[]{0, 0, imageWidth, imageHeight};

        drawContent();
    }

    public void setBrightnessStrength(float brightnessStrength) {
        this.brightnessStrength = brightnessStrength;
        // Index 0 of cachedLandmarks mirrors brightnessStrength and index 1 mirrors strength,
        // matching the order set in initView.
        cachedLandmarks[0] = brightnessStrength;
        runOnGlThread(this::drawContent);
    }

    public void setColorTexture(String path) {
        runOnGlThread(() -> {
            // An empty path keeps the current color texture and only redraws.
            if (!TextUtils.isEmpty(path)) {
                colorCleared = false;
                GlUtil.deleteTexture(colorTextureId);
                colorImagePath = path;
                Bitmap colorBitmap = BitmapUtils.decodeAssetBitmap(path);
                colorTextureId = GlUtil.createTexture(colorBitmap);
            }
            requestDrawContent();
        });
    }

    public void setColorTexture(int color) {
        runOnGlThread(() -> {
            // A 256x256 bitmap filled with one solid color serves as the color texture.
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            colorCleared = false;
            if (BitmapUtils.isBitmapValid(bitmap)) {
                GlUtil.deleteTexture(colorTextureId);
                colorTextureId = GlUtil.createTexture(bitmap);
                BitmapUtils.recycleBitmap(bitmap);
            }
            requestDrawContent();
        });
    }

    public void setStrength(float strength) {
        this.strength = strength;
        cachedLandmarks[1] = strength;
        runOnGlThread(this::drawContent);
    }

    public void initView() {
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);

        strokeBitmap = Bitmap.createBitmap(320, 320,
                Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);

        // Must come after the strength fields are set, so the array starts with their default
        // values.
        cachedLandmarks = new float[]{brightnessStrength, strength};
    }

    private void renderResult(OnFinishListener listener) {
        if (effectTexture != null) {
            effectTexture.release();
        }
        // The result is always built from the backup bitmap, not from the texture currently shown.
        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());

        Texture colorTexture = getColorTexture();
        Texture brightnessTexture = brightnessFilter.apply(colorTexture, brightnessStrength, textureCache);
        colorTexture.release();

        Texture effectTexture = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(effectTexture);
        overlayRenderer.render(GlUtil.NO_TEXTURE);
        overlayRenderer.apply(
                this.effectTexture.getId(),
                brightnessTexture.getId(),
                strokeTextureId,
                textureSize,
                texCoordsIn,
                texCoordsOut,
                0f,
                showEdited && !colorCleared ? strength : 0f
        );

        Bitmap newBitmap = getResult();
        textureCache.unbind();
        effectTexture.release();
        brightnessTexture.release();

        if (newBitmap != null) {
            PageCache.getInstance().updateBitmap(newBitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void drawMagnified(Bitmap strokeBitmap, int[] params) {
        runOnGlThread(() -> {
            magnifierEnabled = false;
            // The stroke mask is redrawn into the fixed 320x320 bitmap over a black background.
            // Black is erased first, so old strokes do not remain.
            this.strokeBitmap.eraseColor(0xFF000000);
            strokeCanvas.drawBitmap(strokeBitmap,
                    new Rect(0, 0, strokeBitmap.getWidth(), strokeBitmap.getHeight()),
                    new Rect(0, 0, this.strokeBitmap.getWidth(), this.strokeBitmap.getHeight()),
                    paint);
            // A new texture is created on every call without deleting the previous one.
            strokeTextureId = GlUtil.createTexture(this.strokeBitmap);
            drawContent();
            magnifierEnabled = true;
        });
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        renderResult(listener);
    }
}
