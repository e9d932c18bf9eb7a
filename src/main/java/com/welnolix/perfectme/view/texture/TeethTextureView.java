/*
 * Renders a teeth-whitening preview with OpenGL, blending the backup bitmap with a color-graded
 * copy of it through a mask texture at an adjustable strength. prepareLut lazily builds the
 * source, graded and mask textures. onInitFilters creates the blend filter and draws the first
 * frame. setStrength and applyMask queue redraws on the render thread, and applyMask also renders
 * just one rectangle for the magnifier callback. exportImage renders the full blend offscreen and
 * stores the read-back bitmap in PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.MultiTextureFilter;
import com.welnolix.perfectme.util.BitmapFileWriter;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.LutUtil;

import analytics.events.EventLogger;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class TeethTextureView extends MagnifierTextureView {

    private MultiTextureFilter blendFilter;
    /**
     * Passed to the blend filter with every render call; it defaults to 0.8.
     */
    private float strength = 0.8f;

    /**
     * A value of -1 means the texture does not exist yet; prepareLut checks maskTexture against -1
     * to decide whether to create it.
     */
    private int lutTexture = -1;
    private int maskTexture = -1;

    private Paint paint = new Paint();

    public TeethTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Despite its name, this call only sets up the paint's color, fill style and stroke width.
        releaseSurfaces();
    }

    public void prepareLut() {
        // The LUT copy is built only alongside the first creation of primaryFrame. Once
        // exportImage has recreated primaryFrame, this branch does not run again and the existing
        // lutTexture is kept.
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            Bitmap lut = BitmapFileWriter.loadBitmap(MyApplication.appContext, "autobeauty/teethLUT.jpg");
            Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
            // The LUT is applied to a mutable copy so the cached backup bitmap is left unchanged;
            // the graded result is recycled once it has been uploaded.
            Bitmap newResult = LutUtil.applyLut(bitmap.copy(bitmap.getConfig(), true), lut, false);
            lutTexture = GlUtil.uploadBitmap(newResult);
            BitmapUtils.recycleBitmap(newResult);
        }
        if (maskTexture == -1) {
            // The starting mask is a transparent ARGB bitmap the size of the image, reduced
            // through scaleToFitSafe with 300x300 bounds, so no area is blended until a mask is
            // painted.
            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap = BitmapUtils.scaleToFitSafe(bitmap, 300, 300);
            maskTexture = OpenGlUtils.loadTexture(bitmap, maskTexture, true);
        }
    }

    @Override
    public void drawMagnified(Bitmap bitmap, int[] doubleRect) {
        try {
            applyMask(bitmap, doubleRect);
        } catch (Exception e) {
            EventLogger.logRaw("测试统计", "Teeth setMask: " + e.getMessage());
        }
    }

    public void applyMask(Bitmap bitmap, int[] doubleRect) {
        if (previewSurface == null) return;
        // Cleared until the queued render-thread work finishes, which sets it back to true at its
        // end.
        magnifierEnabled = false;

        postToRenderThread(() -> {
            int imageWidth = PageCache.getInstance().getProcessedBitmap().getWidth();
            int imageHeight = PageCache.getInstance().getProcessedBitmap().getHeight();

            // The previous mask texture is deleted before the new bitmap is uploaded, so mask
            // textures do not pile up across calls.
            GlUtil.deleteTexture(maskTexture);
            maskTexture = GlUtil.uploadBitmap(bitmap);

            // At API 22 and below, the mask is still uploaded and the full frame redrawn, but the
            // magnifier callback never fires.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                // doubleRect is read as x, y, width, height, both for the scissor box and for the
                // readback below.
                GLES20.glScissor(doubleRect[0], doubleRect[1], doubleRect[2], doubleRect[3]);

                clearScreen();

                Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
                frameRenderer.bindTarget(texture);
                blendFilter.setVertexBuffer(GlUtil.cubeBuffer);
                // Always blends with lutTexture, whatever showEdited is, unlike renderBlend.
                blendFilter.render(Arrays.asList(primaryFrame.getId(), lutTexture, maskTexture), strength);
                frameRenderer.unbind();
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

                try {
                    Bitmap readBitmap = GlUtil.readBitmap(texture.getId(), doubleRect[0], doubleRect[1], doubleRect[2], doubleRect[3]);
                    texture.release();

                    if (magnifierCallback != null) {
                        magnifierCallback.onMagnified(readBitmap);
                    }
                } catch (IllegalArgumentException e) {
                    // The offscreen texture is released on this path too, and the callback is
                    // skipped.
                    texture.release();
                }
            }

            onFrameUpdate();
            magnifierEnabled = true;
        });
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        // blendFilter stays null until onInitFilters, so earlier redraw requests do nothing.
        if (previewSurface == null || blendFilter == null) return;

        prepareLut();
        clearScreen();
        // The first draw after onInitFilters shows the unblended image once and clears the flag, so
        // all later draws go through the blend.
        if (enabled) {
            enabled = false;
            setFrame(primaryFrame);
        } else {
            Texture buffer = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(buffer);
            blendFilter.setVertexBuffer(GlUtil.cubeBuffer);
            renderBlend();
            frameRenderer.unbind();
            setFrame(buffer);
            // The buffer is released only after setFrame has drawn it.
            buffer.release();
        }
    }

    @Override
    public void onReleaseResources() {
        postToRenderThread(() -> {
            if (blendFilter != null) {
                blendFilter.release();
            }
        });
    }

    @Override
    public void onInitFilters() {
        prepareLut();
        enabled = true;

        blendFilter = new MultiTextureFilter();
        onFrameUpdate();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    public void renderBlend() {
        // When showEdited is false, the original is passed as both color inputs, so the blend
        // shows the unedited image at any strength.
        int colorTexture = showEdited ? lutTexture : primaryFrame.getId();
        blendFilter.render(Arrays.asList(primaryFrame.getId(), colorTexture, maskTexture), strength);
    }

    public void releaseSurfaces() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);
    }

    @Override
    public void processWithCallback(OnFinishListener onFinishListener) {
        exportImage(onFinishListener);
    }

    /**
     * 执行导出操作
     */
    private void exportImage(OnFinishListener onFinishListener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        // The source texture is rebuilt from the backup bitmap, so the export starts from the
        // unedited pixels.
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        blendFilter.setVertexBuffer(GlUtil.cubeBuffer);
        renderBlend();

        // getResult runs before unbinding because it reads from the frameRenderer that is bound.
        Bitmap resultBit = getResult();

        frameRenderer.unbind();
        texture.release();
        // When getResult returns null, the cache is left alone and the listener is never called.
        if (resultBit != null) {
            PageCache.getInstance().updateBitmap(resultBit, false);
            // 回调
            onFinishListener.onFinish();
        }
    }
}
