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
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.PathConfig;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.d_2;
import jp.co.cyberagent.android.gpuimage.i;

/**
 * Edits the backup bitmap with a mask-weighted filter and pushes the result into PageCache when
 * finished.
 */
public class FirmTextureView extends BaseTextureView {
    private a_2 gpuImage;

    private WrappedFilter renderer9;

    private int blurSmallTexture = -1;//弱模糊纹理
    private int blurLargeTexture = -1;//强模糊纹理
    private int maskTexture = -1;//涂抹图

    private GLFirmActivity activity;

    private float strength = 1f;

    public int savedIndex;
    public String savePathPrefix = PathConfig.encoder.encode("firm") + "temp";//存储temp的路径

    private Paint paint = new Paint();//画涂抹

    public FirmTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Renders the edited image at full image size into an offscreen framebuffer, then reads it
     * back. The listener is called only when a bitmap was read; a null result leaves PageCache
     * unchanged and the listener uncalled.
     */
    private void renderResult(OnFinishListener listener) {

        renderer9.render(GlUtil.NO_TEXTURE);
        renderer9.bindTexture(GlUtil.NO_TEXTURE);

        Texture fb = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(fb);
        drawToViewport(0, 0, imageWidth, imageHeight);
        Bitmap bitmap = getResult();
        textureCache.unbind();
        fb.release();

        if (bitmap != null) {

            PageCache.getInstance().updateBitmap(bitmap, false);

            listener.onFinish();
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        renderResult(listener);
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
    }

    //loadResources
    public void updateCropCoords(boolean updateFilter) {
        // Loads textures lazily. When updateFilter is false it only fills in textures that are
        // still missing.
        if (effectTexture == null || updateFilter) {
            try {
                if (effectTexture == null) {
                    // A nonzero savedIndex with an existing file resumes from that saved step.
                    // Otherwise it starts from the backup bitmap.
                    if (savedIndex != 0 && FileUtil.isLocalFileExist(getSavePath())) {
                        Bitmap processedBm = BitmapFactory.decodeFile(getSavePath());
                        effectTexture = new Texture(processedBm);
                        BitmapUtils.recycleBitmap(processedBm);
                    } else {
                        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
                    }
                }
                if (effectTexture2 == null) {
                    effectTexture2 = new Texture(PageCache.getInstance().getBackupBitmap());
                }

                // The mask starts as a blank bitmap the size of the backup image, so nothing is
                // painted until setMaskTexture replaces it.
                if (maskTexture == -1) {
                    Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
                    Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    maskTexture = i.a(newBmp, maskTexture, true);
                }

                if (updateFilter) {
                    updateBlurTextures(PageCache.getInstance().getBackupBitmap());
                    drawContent();
                }
            } catch (Exception ex) {
                // loading failures are silently ignored
            }
        }
    }

    /**
     * Example: a savedIndex of 3 gives the prefix followed by "3.png".
     */
    public String getSavePath() {
        return savePathPrefix + savedIndex + ".png";
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || renderer9 == null) {
            return;
        }
        // Loads any missing textures before drawing, because drawToViewport reads effectTexture
        // and maskTexture.
        updateCropCoords(false);
        clearFrame();

        if (suspended) {
            renderer9.render(GlUtil.NO_TEXTURE);
        } else {
            renderer9.render(GlUtil.NO_TEXTURE);
        }

        Texture fb = textureCache.createFramebuffer(imageWidth, imageHeight);
        textureCache.bind(fb);
        drawToViewport(0, 0, imageWidth, imageHeight);
        textureCache.unbind();

        // The framebuffer is released right after setEffect, so setEffect must finish using it
        // before returning.
        setEffect(fb);
        fb.release();
    }

    @Override
    public void onRelease() {
        if (gpuImage != null) {
            gpuImage.a();
            gpuImage = null;
        }
    }

    @Override
    public void initEffect() {
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();

        // Must be created before updateCropCoords(true), because updateBlurTextures uses gpuImage.
        gpuImage = new a_2(getContext());

        renderer9 = new WrappedFilter(imageWidth, imageHeight);

        // Resetting these forces updateCropCoords to rebuild every texture for the new image.
        effectTexture = null;
        blurSmallTexture = -1;
        blurLargeTexture = -1;
        maskTexture = -1;

        // This first draw runs before updateCropCoords(true) computes the blur textures.
        drawContent();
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
        runOnGlThread(() -> {
            // The new texture is created before the old one is deleted, so maskTexture always
            // names a live texture. The caller's bitmap is recycled afterwards and must not be
            // reused.
            int newMask = GlUtil.createTexture(maskMap);
            GlUtil.deleteTexture(maskTexture);
            maskTexture = newMask;
            drawContent();
            BitmapUtils.recycleBitmap(maskMap);
        });
    }

    public void setStrength(float strength) {
        this.strength = strength;
        runOnGlThread(this::drawContent);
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
            // When showEdited is off, the strength passed is 0, so the unedited image is shown.
            // Both branches are currently identical.
            int result = renderer9.apply(effectTexture.getId(), maskTexture, imageWidth, imageHeight,
                    showEdited ? strength : 0.0f);
            GLES20.glViewport(x, y, width, height);
            renderer9.render(result);
        } else {
            int result = renderer9.apply(effectTexture.getId(), maskTexture, imageWidth, imageHeight,
                    showEdited ? strength : 0.0f);
            GLES20.glViewport(x, y, width, height);
            renderer9.render(result);
        }
    }

    public void updateBlurTextures(Bitmap bitmap) {
        if (renderer9 == null) {
            return;
        }

        c_2 smallBlurFilter
                = new d_2(0.6f);
        gpuImage.a(smallBlurFilter);
        gpuImage.b(bitmap);
        Bitmap blurSmall = gpuImage.b();
        smallBlurFilter.e();
        // The screen surface is bound again after the gpuImage render, before the texture upload
        // on this context.
        eglCore.bindSurface(screenSurface);
        blurSmallTexture = i.a(blurSmall, blurSmallTexture, true);

        c_2 largeBlurFilter
                = new d_2(5f);
        gpuImage.a(largeBlurFilter);
        gpuImage.b(bitmap);
        Bitmap blurLarge = gpuImage.b();
        largeBlurFilter.e();
        eglCore.bindSurface(screenSurface);
        blurLargeTexture = i.a(blurLarge, blurLargeTexture, true);
    }
}
