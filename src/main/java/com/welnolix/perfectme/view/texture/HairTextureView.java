/*
 * Recolors painted regions of the image. drawMagnified turns the user's stroke bitmap into
 * strokeTextureId, and the hair color comes from an asset image or a solid-color bitmap held in
 * colorTextureId. A frame passes through HairRenderer, which combines source, stroke and color,
 * then a copy pass, then BrightnessFilter. OverlayRenderer then blends the result over the source
 * at strength, and the outcome goes to setFrame or, on export, back into PageCache. sampleColorAt
 * reads one pixel of the blended preview and keeps the rendered overlay in cachedTexture until
 * releaseCachedTexture drops it. Most setters only change fields and post the GL work to the
 * render thread.
 */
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

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.brightness.BrightnessFilter;
import com.welnolix.perfectme.shader2.hair.CopyRenderer;
import com.welnolix.perfectme.shader2.hair.HairRenderer;
import com.welnolix.perfectme.shader2.hair.OverlayRenderer;
import com.welnolix.perfectme.util.BitmapUtils;

public class HairTextureView extends MagnifierTextureView {
    /**
     * Holds the view-sized overlay that sampleColorAt renders and reuses; it keeps the old pixels
     * until releaseCachedTexture clears it, even after later edits.
     */
    private Texture cachedTexture;

    public interface TextureIdCallback {
        void onTextureReady(int textureId);
    }

    private float strength = 0.8f;

    private HairRenderer hairRenderer;
    private CopyRenderer copyRenderer;
    private OverlayRenderer overlayRenderer;
    private BrightnessFilter brightnessFilter;

    /**
     * -1 means no texture. loadColorResources recreates the color texture from colorImagePath
     * whenever it finds -1.
     */
    public int colorTextureId = -1;
    public int strokeTextureId = -1;

    private float[] textureSize = new float[2];
    float[] texCoordsIn = {0, 0, 1, 1};
    float[] texCoordsOut = {0, 0, 1, 1};
    /**
     * onInitFilters rebuilds this and textureSize from the current image size.
     */
    float[] cropRect = {0, 0, 0, 0};

    public String colorImagePath = "hair/image/1.webp";
    private float brightnessStrength = 0.5f;
    /**
     * While true, every overlay pass uses strength 0 in place of the user's strength.
     */
    public boolean colorCleared;

    /**
     * Fixed 320x320 canvas that every incoming stroke bitmap is scaled into before upload.
     */
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private Paint paint = new Paint();
    private Matrix inverseMatrix = new Matrix();

    public HairTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Renders the recolor pass into one frameRenderer, then copies it into a second one that is
     * returned. The caller owns the returned texture and must release it.
     */
    private Texture getColorTexture() {
        Texture effectTexture1 = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(effectTexture1);
        hairRenderer.render(GlUtil.NO_TEXTURE);
        hairRenderer.apply(
                primaryFrame.getId(), strokeTextureId, colorTextureId, textureSize, texCoordsIn, texCoordsOut, cropRect,
                0f, 0, 1f
        );
        frameRenderer.unbind();

        Texture secondaryFrame = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(secondaryFrame);
        copyRenderer.copy(effectTexture1.getId(), imageWidth, imageHeight);
        frameRenderer.unbind();
        effectTexture1.release();
        return secondaryFrame;
    }

    public void loadColorResources() {
        if (primaryFrame == null) {
            // The source is created only once. renderResult releases it and builds it again from
            // the backup bitmap for export.
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (colorTextureId == -1) {
            Bitmap colorBitmap = BitmapUtils.decodeAssetBitmap(colorImagePath);
            colorTextureId = GlUtil.createTexture(colorBitmap);
        }
    }

    public void releaseCachedTexture() {
        postToRenderThread(() -> {
            if (cachedTexture != null) {
                cachedTexture.release();
                cachedTexture = null;
            }
        });
    }

    public void reloadColorTexture() {
        // The flag is set at once on the caller's thread. Deleting the texture and storing -1 make
        // the next loadColorResources decode colorImagePath again.
        colorCleared = true;
        postToRenderThread(() -> {
            GlUtil.deleteTexture(colorTextureId);
            colorTextureId = -1;
            postFaceUpdate();
        });
    }

    public void sampleColorAt(float x, float y, TextureIdCallback callback) {
        if (callback == null) {
            return;
        }
        // Touch point in view coordinates. Mapping it through the inverse of matrix removes the
        // current pan and zoom before the offsets are subtracted.
        float[] transformedPoint = new float[]{x, y};
        matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(transformedPoint);

        postToRenderThread(() -> {
            if (previewSurface == null || hairRenderer == null) {
                return;
            }

            if (cachedTexture == null) {
                loadColorResources();
                clearScreen();
                overlayRenderer.render(GlUtil.NO_TEXTURE);
                Texture colorTexture = getColorTexture();
                // 创建帧缓冲
                cachedTexture = frameRenderer.obtain(
                        (int) (getWidth() - offsetX * 2),
                        (int) (getHeight() - offsetY * 2)
                );
                frameRenderer.bindTarget(cachedTexture);

                // 渲染图像
                overlayRenderer.apply(
                        primaryFrame.getId(),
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
                // The callback runs while the frameRenderer is still bound, on the GL thread.
                callback.onTextureReady(color);

                // unbind fbo
                frameRenderer.unbind();

                // release resources
                colorTexture.release();
            } else {
                // A cached overlay is only rebound and read, so repeated samples skip all
                // rendering.
                frameRenderer.bindTarget(cachedTexture);
                int color = GlUtil.readPixelColor(
                        (int) (transformedPoint[0] - offsetX),
                        (int) (transformedPoint[1] - offsetY)
                );
                frameRenderer.unbind();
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
    public void onFrameUpdate() {
        if (previewSurface == null || hairRenderer == null) {
            return;
        }

        // Ensures the source and the color texture exist before the three passes read them.
        loadColorResources();

        clearScreen();
        overlayRenderer.render(GlUtil.NO_TEXTURE);
        Texture colorTexture = getColorTexture();
        // BrightnessFilter returns its own texture, so the color texture can be released right
        // after.
        Texture brightnessTexture = brightnessFilter.apply(colorTexture, brightnessStrength, frameRenderer);
        colorTexture.release();
        // This local shadows the field. The field stays the source input, and the local is the
        // output target passed to setFrame.
        Texture primaryFrame = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(primaryFrame);
        overlayRenderer.apply(this.primaryFrame.getId(), brightnessTexture.getId(),
                strokeTextureId, textureSize, texCoordsIn, texCoordsOut, 0f, showEdited && !colorCleared ? strength : 0f);
        frameRenderer.unbind();
        brightnessTexture.release();

        setFrame(primaryFrame);
        primaryFrame.release();
    }

    @Override
    public void onReleaseResources() {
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
        // The color texture is deleted through GlUtil, as on the other paths.
        if (colorTextureId != -1) {
            GlUtil.deleteTexture(colorTextureId);
            colorTextureId = -1;
        }
    }

    @Override
    public void onInitFilters() {
        enabled = true;
        primaryFrame = null;
        hairRenderer = new HairRenderer();
        overlayRenderer = new OverlayRenderer();
        copyRenderer = new CopyRenderer();
        brightnessFilter = new BrightnessFilter();
        // imageWidth and imageHeight must already hold the image size here, because both arrays
        // are built from them.
        textureSize = new float[]{imageWidth, imageHeight};
        cropRect = new float[]{0, 0, imageWidth, imageHeight};

        onFrameUpdate();
    }

    public void setBrightnessStrength(float brightnessStrength) {
        this.brightnessStrength = brightnessStrength;
        // cachedLandmarks keeps brightness at index 0 and strength at index 1, the order initView
        // creates.
        cachedLandmarks[0] = brightnessStrength;
        postToRenderThread(this::onFrameUpdate);
    }

    public void setColorTexture(String path) {
        postToRenderThread(() -> {
            // A null or empty path leaves the current color and colorCleared untouched, but the
            // update is still posted.
            if (!TextUtils.isEmpty(path)) {
                colorCleared = false;
                GlUtil.deleteTexture(colorTextureId);
                colorImagePath = path;
                Bitmap colorBitmap = BitmapUtils.decodeAssetBitmap(path);
                colorTextureId = GlUtil.createTexture(colorBitmap);
            }
            postFaceUpdate();
        });
    }

    public void setColorTexture(int color) {
        postToRenderThread(() -> {
            // A 256x256 bitmap filled with the one color serves as the color texture. The old
            // texture is replaced only when the bitmap is valid.
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            colorCleared = false;
            if (BitmapUtils.isBitmapValid(bitmap)) {
                GlUtil.deleteTexture(colorTextureId);
                colorTextureId = GlUtil.createTexture(bitmap);
                BitmapUtils.recycleBitmap(bitmap);
            }
            postFaceUpdate();
        });
    }

    public void setStrength(float strength) {
        this.strength = strength;
        cachedLandmarks[1] = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    public void initView() {
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);

        strokeBitmap = Bitmap.createBitmap(320, 320,
                Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);

        // Seeds both slots with the defaults, 0.5 brightness and 0.8 strength, before any setter
        // runs.
        cachedLandmarks = new float[]{brightnessStrength, strength};
    }

    private void renderResult(OnFinishListener listener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        // Export starts from the full backup bitmap rather than the preview source, and the local
        // below again shadows this field as the output target.
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());

        Texture colorTexture = getColorTexture();
        Texture brightnessTexture = brightnessFilter.apply(colorTexture, brightnessStrength, frameRenderer);
        colorTexture.release();

        Texture primaryFrame = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(primaryFrame);
        overlayRenderer.render(GlUtil.NO_TEXTURE);
        overlayRenderer.apply(
                this.primaryFrame.getId(),
                brightnessTexture.getId(),
                strokeTextureId,
                textureSize,
                texCoordsIn,
                texCoordsOut,
                0f,
                showEdited && !colorCleared ? strength : 0f
        );

        // Read while the output target is still bound. A null bitmap leaves PageCache unchanged
        // and the listener uncalled.
        Bitmap newBitmap = getResult();
        frameRenderer.unbind();
        primaryFrame.release();
        brightnessTexture.release();

        if (newBitmap != null) {
            PageCache.getInstance().updateBitmap(newBitmap, false);
            listener.onFinish();
        }
    }

    @Override
    public void drawMagnified(Bitmap strokeBitmap, int[] params) {
        postToRenderThread(() -> {
            // Cleared during the update and set again after the redraw, so the magnifier stays off
            // for the whole swap.
            magnifierEnabled = false;
            // Pixels the scaled stroke does not cover stay opaque black. A 1080x1080 stroke is
            // drawn at 320x320, about 0.3 of its size.
            this.strokeBitmap.eraseColor(0xFF000000);
            strokeCanvas.drawBitmap(strokeBitmap,
                    new Rect(0, 0, strokeBitmap.getWidth(), strokeBitmap.getHeight()),
                    new Rect(0, 0, this.strokeBitmap.getWidth(), this.strokeBitmap.getHeight()),
                    paint);
            // The previous stroke texture is deleted before a new one is created on every call.
            if (strokeTextureId != -1) {
                GlUtil.deleteTexture(strokeTextureId);
            }
            strokeTextureId = GlUtil.createTexture(this.strokeBitmap);
            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        renderResult(listener);
    }
}
