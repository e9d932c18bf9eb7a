/*
 * Shows a photo with a white-balance style skin filter applied and saves the filtered result. The
 * color, strength and none setters store their values and ask for a refresh, and makeCurrent turns
 * those values into filter settings before each render. onFrameUpdate draws a preview of the
 * frame, renderThen builds a separate work texture at view size, and pickColorAt reads one pixel
 * from that work texture on the render thread. releaseSurfaces lazily creates the source texture
 * from the cached backup bitmap and the render context, so every render path calls it first.
 */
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
import app.gl4.RenderContext;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.teldetec.WhiteBalanceFilter;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;

public class AutoSkinTextureView extends MagnifierTextureView {
    /**
     * When true, previews and saves show the unfiltered source frame instead of the skin-filtered
     * one.
     */
    private boolean none;
    private int color;
    private float strength;

    private WhiteBalanceFilter skinFilter;
    private EffectRenderer effectRenderer;
    private Texture workTexture;

    private Matrix inverseMatrix = new Matrix();
    /**
     * Holds the magnifier texture id; values of zero or below mean there is none to delete.
     */
    private int textureId = -1;//-1代表 当前没有放大镜纹理
    private Paint paint = new Paint();

    public AutoSkinTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Chooses the filter mode and strength from the current color. For the #B37B64 color, strength
     * 0.4 gives 0.5 - 0.2 = 0.3. For white, it gives 0.2 + 0.5 = 0.7. Any other color uses the
     * skin-color mode with the raw strength and that color.
     */
    private void makeCurrent() {
        if (Color.parseColor("#B37B64") == color) {
            skinFilter.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_WB);
            skinFilter.setStrength(0.5F - strength * 0.5F);
        } else if (Color.parseColor("#FFFFFF") == color) {
            skinFilter.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_WB);
            skinFilter.setStrength(strength * 0.5F + 0.5F);
        } else {
            skinFilter.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_COLOR);
            skinFilter.setStrength(strength);
            skinFilter.setSkinColor(color);
        }
    }

    /**
     * The callback runs on the render thread. It returns at once, without calling back, until
     * renderThen has produced a work texture.
     */
    public void pickColorAt(float x, float y, final ColorCallback callback) {
        if (callback == null || workTexture == null) {
            return;
        }
        float[] points = new float[]{x, y};
        // Maps the view touch point back through the display matrix, then removes the letterbox
        // offset so the point lands in work-texture pixels.
        super.matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(points);
        points[0] -= offsetX;
        points[1] -= offsetY;
        postToRenderThread(() -> {
            if (previewSurface == null || skinFilter == null) {
                return;
            }
            // Makes sure the source texture and render context exist before the work texture is
            // bound.
            releaseSurfaces();
            clearScreen();
            frameRenderer.bindTarget(workTexture);
            // Only valid while the work texture is attached to the frameRenderer, so the read must
            // stay between attach and unbind.
            int color = GlUtil.readPixelColor((int) points[0], (int) points[1]);
            callback.onColor(color);
            frameRenderer.unbind();
        });
    }

    public interface ColorCallback {
        void onColor(int color);
    }


    /**
     * Rebuilds the work texture that pickColorAt samples, then runs the callback on the render
     * thread. The texture is the view size minus both offsets, so a 1080x1920 view with offsetY
     * 300 gives 1080x1320.
     */
    public void renderThen(final Runnable callback) {
        postToRenderThread(() -> {
            // Releases the previous work texture first so each call owns exactly one.
            if (workTexture != null) {
                workTexture.release();
                workTexture = null;
            }
            releaseSurfaces();
            clearScreen();
            makeCurrent();
            if (!none) {
                workTexture = skinFilter.process(primaryFrame,
                        getWidth() - 2 * (int) offsetX,
                        getHeight() - 2 * (int) offsetY);
            } else {
                // With none set, the source is copied unfiltered through the effect renderer into
                // a texture of the same size.
                workTexture = frameRenderer.obtain(
                        getWidth() - 2 * (int) offsetX,
                        getHeight() - 2 * (int) offsetY);
                frameRenderer.bindTarget(workTexture);
                effectRenderer.render(null, null, primaryFrame.getId());
                frameRenderer.unbind();
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Previews the frame. The primary frame is retained so the final release balances it, and when
     * a filtered texture replaces it, the retained reference is released at once.
     */
    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || skinFilter == null) {
            return;
        }
        clearScreen();
        releaseSurfaces();
        makeCurrent();
        Texture target = primaryFrame.retain();
        if (!none) {
            if (showEdited) {
                Texture start = skinFilter.process(primaryFrame, imageWidth, imageHeight);
                target.release();
                target = start;
            }
        }
        setFrame(target);
        target.release();
    }

    @Override
    public void onReleaseResources() {
        if (skinFilter != null) {
            skinFilter.release();
        }
        if (effectRenderer != null) {
            effectRenderer.release();
        }
        // Uses > 0 because -1 marks that no magnifier texture is loaded.
        if (textureId > 0) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
    }


    /**
     * Drops the current source texture so releaseSurfaces reloads it from the backup bitmap, then
     * wires the filter to the render context with both modes before the first preview.
     */
    @Override
    public void onInitFilters() {
        enabled = true;
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = null;
        releaseSurfaces();
        final WhiteBalanceFilter.Mode[] modes = {
                WhiteBalanceFilter.Mode.MODE_SKIN_COLOR,
                WhiteBalanceFilter.Mode.MODE_SKIN_WB
        };
        skinFilter.setRenderer(frameRenderer);
        skinFilter.initModes(modes);
        skinFilter.setBlurMode(1);
        effectRenderer = new EffectRenderer();
        onFrameUpdate();
    }

    /**
     * The color goes to the filter at once, but makeCurrent sets the mode and color again from the
     * stored fields on the next render.
     */
    public void setColor(int color) {
        this.color = color;
        skinFilter.setSkinColor(color);
        postFaceUpdate();
    }


    public void setNone(boolean none) {
        this.none = none;
        postFaceUpdate();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        skinFilter.setStrength(strength);
        postFaceUpdate();
    }

    public void initView() {
        skinFilter = new WhiteBalanceFilter();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);//实心
        paint.setStrokeWidth(5f);
    }

    /**
     * Creates the source texture and render context only when they are missing; existing ones are
     * kept.
     */
    public void releaseSurfaces() {
        if (primaryFrame == null) {
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(temp);
        }
        if (frameRenderer == null) {
            frameRenderer = new RenderContext();
        }
    }

    @Override
    public void drawMagnified(Bitmap bitmap, int[] touchPoint) {
        if (!BitmapUtils.isBitmapValid(bitmap)) {
            return;
        }
        // The magnifier is turned off while its texture is rebuilt and turned back on after the
        // redraw.
        postToRenderThread(() -> {
            magnifierEnabled = false;
            // The source bitmap is scaled into a 320x320 black image before upload.
            Bitmap img = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            img.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(img);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, img.getWidth(), img.getHeight()), paint);
            // The old texture is deleted before the new one is loaded so only one magnifier
            // texture is held.
            if (textureId > 0) {
                GlUtil.deleteTexture(textureId);
                textureId = -1;
            }
            //创建新的放大镜纹理
            textureId = GlUtil.loadBitmapTexture(img);
            skinFilter.setBlurRadius(textureId);
            img.recycle();
            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        applyAndSave(listener);
    }

    /**
     * Runs the filter even when none is set; in that case the unfiltered primary frame is bound
     * and read instead. getResult is called while the chosen target is bound.
     */
    private void applyAndSave(OnFinishListener listener) {
        makeCurrent();
        Texture target = skinFilter.process(primaryFrame, imageWidth, imageHeight);
        if (none) {
            frameRenderer.bindTarget(primaryFrame);
        } else {
            frameRenderer.bindTarget(target);
        }
        Bitmap filtered = getResult();
        frameRenderer.unbind();
        target.release();

        // The cache is updated and the listener is told only when a bitmap was read back.
        if (filtered != null) {
            PageCache.getInstance().updateBitmap(filtered, false);
            listener.onFinish();
        }
    }

}
