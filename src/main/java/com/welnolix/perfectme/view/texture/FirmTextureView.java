/*
 * Previews and exports a masked effect that WrappedFilter blends over the source image at an
 * adjustable strength. onInitFilters sizes everything from the PageCache backup bitmap, resets the
 * texture ids to -1, then calls onFrameUpdate and updateCropCoords(true), which lazily load the
 * source, the mask and two GPUImage Gaussian-blur textures. Each preview and each export goes
 * through drawToViewport at full image size into an offscreen frameRenderer target. onFrameUpdate
 * then hands that target to setFrame, while renderResult reads it back into PageCache.
 * setMaskTexture and setStrength change shared state and post a redraw to the render thread.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.LoadingDialog;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.WrappedFilter;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.FileUtils;
import com.welnolix.perfectme.util.PathConfig;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class FirmTextureView extends BaseTextureView {
    private GPUImage gpuImage;

    private WrappedFilter firmFilter;

    private int blurSmallTexture = -1;//弱模糊纹理
    private int blurLargeTexture = -1;//强模糊纹理
    private int maskTexture = -1;//涂抹图

    private GLFirmActivity activity;

    /**
     * Sent to the filter only while showEdited is true; otherwise drawToViewport sends 0.
     */
    private float strength = 1f;

    /**
     * Zero makes updateCropCoords load the source from the backup bitmap; a nonzero value selects
     * a cached PNG through getSavePath.
     */
    public int savedIndex;
    public String savePathPrefix = PathConfig.INSTANCE.getCacheDir() + "firm" + "temp";//存储temp的路径

    private Paint paint = new Paint();//画涂抹

    public FirmTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Renders the edited image at full image size into an offscreen frameRenderer, then reads it
     * back. The listener is called only when a bitmap was read; a null result leaves PageCache
     * unchanged and the listener uncalled.
     */
    private void renderResult(OnFinishListener listener) {

        firmFilter.render(GlUtil.NO_TEXTURE);
        firmFilter.bindTexture(GlUtil.NO_TEXTURE);

        Texture fb = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(fb);
        drawToViewport(0, 0, imageWidth, imageHeight);
        // getResult reads whatever target is bound, so it has to run before unbind and before fb
        // is released.
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        fb.release();

        if (bitmap != null) {

            PageCache.getInstance().updateBitmap(bitmap, false);

            listener.onFinish();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        renderResult(listener);
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
    }

    //loadResources
    public void updateCropCoords(boolean updateFilter) {
        // The body runs when there is no source yet or when the caller asks for a filter refresh.
        // onInitFilters relies on this: its onFrameUpdate loads the textures with false, then the
        // call with true rebuilds the blur textures and redraws.
        if (primaryFrame == null || updateFilter) {
            try {
                if (primaryFrame == null) {
                    // The saved PNG is used only when savedIndex is nonzero and the file exists;
                    // otherwise the backup bitmap is used.
                    if (savedIndex != 0 && FileUtils.fileExists(getSavePath())) {
                        Bitmap processedBm = BitmapFactory.decodeFile(getSavePath());
                        primaryFrame = new Texture(processedBm);
                        BitmapUtils.recycleBitmap(processedBm);
                    } else {
                        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                    }
                }
                if (secondaryFrame == null) {
                    secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }

                // The starting mask is a new bitmap the size of the backup image, with no drawing
                // on it. Passing -1 to loadTexture makes it allocate a fresh texture, and true
                // recycles the bitmap after upload.
                if (maskTexture == -1) {
                    Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
                    Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    maskTexture = OpenGlUtils.loadTexture(newBmp, maskTexture, true);
                }

                if (updateFilter) {
                    // This runs the GPUImage blur passes over the backup bitmap, so it is done
                    // only on an explicit refresh and not on every frame.
                    updateBlurTextures(PageCache.getInstance().getBackupBitmap());
                    onFrameUpdate();
                }
            } catch (Exception ex) {
                // loading failures are silently ignored
            }
        }
    }

    public String getSavePath() {
        // With savedIndex 2 this returns the cache directory followed by "firmtemp2.png".
        return savePathPrefix + savedIndex + ".png";
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || firmFilter == null) {
            return;
        }
        // Loads any missing textures before drawing, because drawToViewport reads primaryFrame
        // and maskTexture.
        updateCropCoords(false);
        clearScreen();

        if (suspended) {
            firmFilter.render(GlUtil.NO_TEXTURE);
        } else {
            firmFilter.render(GlUtil.NO_TEXTURE);
        }

        // The effect is rendered at image resolution, not view size, so preview and export use the
        // same pixels.
        Texture fb = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(fb);
        drawToViewport(0, 0, imageWidth, imageHeight);
        frameRenderer.unbind();

        // The frameRenderer is released right after setFrame, so setFrame must finish using it
        // before returning.
        setFrame(fb);
        fb.release();
    }

    @Override
    public void onReleaseResources() {
        if (gpuImage != null) {
            gpuImage.deleteImage();
            gpuImage = null;
        }
    }

    @Override
    public void onInitFilters() {
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();

        gpuImage = new GPUImage(getContext());

        firmFilter = new WrappedFilter(imageWidth, imageHeight);

        // Resetting to null and -1 makes the lazy loaders in updateCropCoords and
        // updateBlurTextures allocate fresh textures for the current image.
        primaryFrame = null;
        blurSmallTexture = -1;
        blurLargeTexture = -1;
        maskTexture = -1;

        onFrameUpdate();
        updateCropCoords(true);
    }

    //设置AC
    public void setGlFirmActivity(GLFirmActivity glFirmActivity) {
        this.activity = glFirmActivity;
    }

    public void setMaskTexture(Bitmap maskMap) {
        if (maskMap == null) {
            return;
        }
        // The upload, delete and swap all run on the render thread, where the GL context is
        // current. The bitmap is recycled afterwards, so callers must not use it again.
        postToRenderThread(() -> {
            int newMask = GlUtil.createTexture(maskMap);
            GlUtil.deleteTexture(maskTexture);
            maskTexture = newMask;
            onFrameUpdate();
            BitmapUtils.recycleBitmap(maskMap);
        });
    }

    public void setStrength(float strength) {
        this.strength = strength;
        // The field is written on the caller's thread, and the redraw that reads it is posted.
        postToRenderThread(this::onFrameUpdate);
    }

    public void initView() {
        //画笔
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
    }

    public void drawToViewport(int x, int y, int width, int height) {
        if (blurSmallTexture == -1) {
            // showEdited decides between the real strength and 0, so the before/after toggle
            // reaches the filter here.
            int result = firmFilter.apply(primaryFrame.getId(), maskTexture, imageWidth, imageHeight,
                    showEdited ? strength : 0.0f);
            GLES20.glViewport(x, y, width, height);
            firmFilter.render(result);
        } else {
            int result = firmFilter.apply(primaryFrame.getId(), maskTexture, imageWidth, imageHeight,
                    showEdited ? strength : 0.0f);
            GLES20.glViewport(x, y, width, height);
            firmFilter.render(result);
        }
    }

    public void updateBlurTextures(Bitmap bitmap) {
        if (firmFilter == null) {
            return;
        }

        // A radius of 0.6 gives the weak blur, and the 5 below gives the strong one. The same
        // bitmap is filtered twice.
        GPUImageFilter smallBlurFilter
                = new GPUImageGaussianBlurFilter(0.6f);
        gpuImage.setFilter(smallBlurFilter);
        gpuImage.setImage(bitmap);
        Bitmap blurSmall = gpuImage.getBitmapWithFilterApplied();
        smallBlurFilter.destroy();
        // GPUImage renders the filtered bitmap through its own offscreen EGL setup, so the preview
        // surface is bound again before the texture upload. Passing the stored id back to
        // loadTexture reuses the texture after the first call.
        eglCore.bindSurface(previewSurface);
        blurSmallTexture = OpenGlUtils.loadTexture(blurSmall, blurSmallTexture, true);

        GPUImageFilter largeBlurFilter
                = new GPUImageGaussianBlurFilter(5f);
        gpuImage.setFilter(largeBlurFilter);
        gpuImage.setImage(bitmap);
        Bitmap blurLarge = gpuImage.getBitmapWithFilterApplied();
        largeBlurFilter.destroy();
        eglCore.bindSurface(previewSurface);
        blurLargeTexture = OpenGlUtils.loadTexture(blurLarge, blurLargeTexture, true);
    }
}
