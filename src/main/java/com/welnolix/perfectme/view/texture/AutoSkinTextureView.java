package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.gl4.Texture;
import app.gl.TextureManager;
import gles.engine.core.filter.SmoothFilter;
import gles.engine.core.filter.effect.skin.WhiteBalanceProcessor;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;

/**
 * Texture view for the automatic skin tone tool: draws the backup image through a white-balance
 * processor, with a bypass when none is set.
 */
public class AutoSkinTextureView extends MagnifierTextureView {
    private boolean none;
    private int color;
    private float strength;

    private WhiteBalanceProcessor skinFilter;
    private SmoothFilter renderer2;
    private Texture workTexture;

    private Matrix matrix = new Matrix();
    private int textureId = -1;//-1代表 当前没有放大镜纹理
    private Paint paint = new Paint();

    public AutoSkinTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Maps the chosen swatch to processor settings. The two fixed swatches use white-balance mode:
     * the first maps strength 0..1 to intensity 0.5..0, the white one maps it to 0.5..1. With
     * strength 0.4 the first gives 0.3 and the white one gives 0.7. Any other color tints in
     * skin-color mode at the raw strength.
     */
    private void makeCurrent() {
        if (Color.parseColor("#B37B64") == color) {
            skinFilter.setMode(WhiteBalanceProcessor.Mode.MODE_SKIN_WB);
            skinFilter.setIntensity(0.5F - strength * 0.5F);
        } else if (Color.parseColor("#FFFFFF") == color) {
            skinFilter.setMode(WhiteBalanceProcessor.Mode.MODE_SKIN_WB);
            skinFilter.setIntensity(strength * 0.5F + 0.5F);
        } else {
            skinFilter.setMode(WhiteBalanceProcessor.Mode.MODE_SKIN_COLOR);
            skinFilter.setIntensity(strength);
            skinFilter.setColor(color);
        }
    }

    /**
     * Reads the color under a touch point from the last rendered work texture. The callback is
     * skipped when nothing has been rendered yet.
     */
    public void pickColorAt(float x, float y, final ColorCallback callback) {
        if (callback == null || workTexture == null) {
            return;
        }
        float[] points = new float[]{x, y};
        // Turns view coordinates back into image coordinates by inverting the display transform,
        // then removing the letterbox offset.
        displayMatrix.invert(matrix);
        matrix.mapPoints(points);
        points[0] -= offsetX;
        points[1] -= offsetY;
        runOnGlThread(() -> {
            if (screenSurface == null || skinFilter == null) {
                return;
            }
            releaseSurfaces();
            clearFrame();
            textureCache.attachTexture(workTexture);
            // Only valid while the work texture is attached to the framebuffer, so the read must
            // stay between attach and unbind.
            int color = GlUtil.readPixelColor((int) points[0], (int) points[1]);
            callback.onColor(color);
            textureCache.unbindFramebuffer();
        });
    }

    public interface ColorCallback {
        void onColor(int color);
    }


    /**
     * Re-renders the work texture on the GL thread, then runs the callback there. The old texture
     * is released first, so only one copy is ever held.
     */
    public void renderThen(final Runnable callback) {
        runOnGlThread(() -> {
            if (workTexture != null) {
                workTexture.release();
                workTexture = null;
            }
            releaseSurfaces();
            clearFrame();
            makeCurrent();
            if (!none) {
                // The size is the surface minus the letterbox margins on both sides, which is the
                // drawn image area.
                workTexture = skinFilter.process(effectTexture,
                        surfaceWidth - 2 * (int) offsetX,
                        surfaceHeight - 2 * (int) offsetY);
            } else {
                workTexture = textureCache.createDefaultTexture(
                        surfaceWidth - 2 * (int) offsetX,
                        surfaceHeight - 2 * (int) offsetY);
                textureCache.attachTexture(workTexture);
                renderer2.render(effectTexture.getId(), null, null);
                textureCache.unbindFramebuffer();
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || skinFilter == null) {
            return;
        }
        clearFrame();
        releaseSurfaces();
        makeCurrent();
        // Retained so the shared release at the end balances whichever texture ends up as the
        // target.
        Texture target = effectTexture.retain();
        if (!none) {
            if (showEdited) {
                Texture start = skinFilter.process(effectTexture, imageWidth, imageHeight);
                target.release();
                target = start;
            }
        }
        setEffect(target);
        target.release();
    }

    @Override
    public void onRelease() {
        if (skinFilter != null) {
            skinFilter.release();
        }
        if (renderer2 != null) {
            renderer2.release();
        }
        // -1 marks that no magnifier texture exists, and only a positive id is deleted.
        if (textureId > 0) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
    }


    @Override
    public void initEffect() {
        enabled = true;
        if (effectTexture != null) {
            effectTexture.release();
        }
        effectTexture = null;
        releaseSurfaces();
        final WhiteBalanceProcessor.Mode[] modes = {
                WhiteBalanceProcessor.Mode.MODE_SKIN_COLOR,
                WhiteBalanceProcessor.Mode.MODE_SKIN_WB
        };
        // Needs the texture cache, so releaseSurfaces must run first to create it.
        skinFilter.initialize(textureCache);
        skinFilter.setModes(modes);
        skinFilter.setPassCount(1);
        renderer2 = new SmoothFilter();
        drawContent();
    }

    public void setColor(int color) {
        this.color = color;
        skinFilter.setColor(color);
        requestDrawContent();
    }


    public void setNone(boolean none) {
        this.none = none;
        requestDrawContent();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        skinFilter.setIntensity(strength);
        requestDrawContent();
    }

    public void initView() {
        skinFilter = new WhiteBalanceProcessor();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);//实心
        paint.setStrokeWidth(5f);
    }

    /**
     * Lazily creates the source texture and cache. Callers rely on it before any processing,
     * despite the name.
     */
    public void releaseSurfaces() {
        if (effectTexture == null) {
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            effectTexture = new Texture(temp);
        }
        if (textureCache == null) {
            textureCache = new TextureManager();
        }
    }

    @Override
    public void drawMagnified(Bitmap bitmap, int[] touchPoint) {
        if (!BitmapUtils.isBitmapValid(bitmap)) {
            return;
        }
        runOnGlThread(() -> {
            // The magnifier is turned off while its texture is swapped, so it never samples a
            // deleted id.
            magnifierEnabled = false;
            Bitmap img = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            img.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(img);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, img.getWidth(), img.getHeight()), paint);
            if (textureId > 0) {
                GlUtil.deleteTexture(textureId);
                textureId = -1;
            }
            //创建新的放大镜纹理
            textureId = GlUtil.loadBitmapTexture(img);
            skinFilter.setSourceTexture(textureId);
            img.recycle();
            drawContent();
            magnifierEnabled = true;
        });
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        applyAndSave(listener);
    }

    private void applyAndSave(OnFinishListener listener) {
        makeCurrent();
        // The processed result is always computed, even when none is set; in that case the
        // untouched effect texture is read instead.
        Texture target = skinFilter.process(effectTexture, imageWidth, imageHeight);
        if (none) {
            textureCache.attachTexture(effectTexture);
        } else {
            textureCache.attachTexture(target);
        }
        Bitmap filtered = getResult();
        textureCache.unbindFramebuffer();
        target.release();

        // The listener is not notified when no result bitmap could be read.
        if (filtered != null) {
            PageCache.getInstance().updateBitmap(filtered, false);
            listener.onFinish();
        }
    }

}
