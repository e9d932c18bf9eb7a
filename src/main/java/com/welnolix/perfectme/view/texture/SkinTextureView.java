/*
 * Composites a skin layer and two tinted color layers over the current photo on a GL render
 * thread, through a chain of four stages. getSkinTexture blends the skin texture over primaryFrame
 * with alphas[0], applyMask crops that result through the mask texture with alphas[1], and two
 * MultiMaskBlendFilter passes then mix in colorTextureId1/overlayTextureId1 and
 * colorTextureId2/overlayTextureId2, weighted by alphas[2] and alphas[3]. onFrameUpdate shows the
 * chain on screen, setMaskTextures renders it only inside a scissor rectangle for the magnifier,
 * pickColorAt samples one pixel of it, and renderAndFinish writes it back into EditHistory.
 * ensureTextures must run before the chain so that primaryFrame, sourceTexture and the placeholder
 * textures exist. Each texture taken from frameRenderer is released as soon as the next stage has
 * drawn from it.
 */
package com.welnolix.perfectme.view.texture;

import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gpu.filter.FaceCropFilter;
import app.beauty4.Quad;
import app.mask.BlendAlphaFilter;
import app.mask.MultiMaskBlendFilter;
import effects.TintEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.GlitterRepository;
import com.welnolix.perfectme.util.BitmapUtil;

public class SkinTextureView extends FacePathTextureView {
    /**
     * Texture ids of -1 mean nothing is loaded; ensureTextures also treats 0 as not loaded for
     * skinTextureId.
     */
    public int skinTextureId = -1;
    public int maskTextureId = -1;
    /**
     * Filled by the TintEffect render callbacks in onInitFilters; while one is still -1, its blend
     * pass draws primaryFrame in the color slot instead.
     */
    public int colorTextureId1 = -1;
    public int colorTextureId2 = -1;
    public int overlayTextureId1 = -1;
    public int overlayTextureId2 = -1;
    /**
     * Default colors come from entry 3 of each glitter list, and onInitFilters reads the first six
     * characters of each as three hex pairs, so the list needs at least four entries and each
     * string at least six hex digits.
     */
    public String glitterColor1 = GlitterRepository.getInstance().getGlitter1().get(3).getColor();
    public String glitterColor2 = GlitterRepository.getInstance().getGlitter2().get(3).getColor();
    /** False while a region is being rendered for the magnifier. */
    public boolean needsRedraw = true;
    public int solidColorTextureId = -1;

    /**
     * Replaced with the image width and height in onInitFilters and passed unchanged to
     * maskRenderer.
     */
    private float[] frameSize = new float[2];

    /**
     * Both coordinate pairs are handed unchanged to maskRenderer.render in applyMask.
     */
    float[] texCoords = new float[]{
            0.0f, 0.0f,
            1.0f, 1.0f,
    };
    float[] texCoordsAlt = new float[]{
            0.0f, 0.0f,
            1.0f, 1.0f
    };
    /**
     * Reset in onInitFilters to the full image rectangle, 0, 0, imageWidth, imageHeight.
     */
    float[] cropRect = new float[]{
            0.0f, 0.0f, 0.0f, 0.0f
    };
    /**
     * Stage strengths: [0] skin blend, [1] mask crop, [2] first color pass, [3] second color pass;
     * setStrengthAt writes them.
     */
    float[] alphas = new float[]{
            0.7f, 0.7f, 0.8f, 0.8f
    };
    /**
     * Scratch matrix reused by pickColorAt to map view coordinates back through the inverse of
     * matrix.
     */
    private Matrix inverseMatrix = new Matrix();
    private TintEffect colorEffect1;
    private TintEffect colorEffect2;

    public interface MagnifierCallback {
        void onMagnified(Bitmap bitmap);
    }

    public interface ColorSampleCallback {
        void onColorSampled(int pickedColor);
    }

    private MagnifierCallback magnifierCallback;
    private Quad offscreenBuffer;

    private MultiMaskBlendFilter blendRenderer;
    private BlendAlphaFilter skinRenderer;
    private FaceCropFilter maskRenderer;
    /**
     * View-sized render kept between pickColorAt calls, freed by releasePickTexture or
     * onReleaseResources.
     */
    private Texture cachedTexture;

    /**
     * A 2x2 texture cleared to opaque black, created once by ensureTextures and freed in
     * onReleaseResources.
     */
    private Texture blackTexture;

    public SkinTextureView(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.initView();
    }

    /**
     * Issues GL calls and redraws directly, so it has to run where the GL context is current, as
     * it does at the end of setMaskTextures.
     */
    public void setTextures(Bitmap skin, Bitmap mask, Bitmap color1, Bitmap color2) {
        GlUtil.deleteTexture(skinTextureId);
        GlUtil.deleteTexture(overlayTextureId1);
        GlUtil.deleteTexture(overlayTextureId2);
        GlUtil.deleteTexture(maskTextureId);

        skinTextureId = GlUtil.loadTexture(skin);
        overlayTextureId1 = GlUtil.loadTexture(color1);
        overlayTextureId2 = GlUtil.loadTexture(color2);
        maskTextureId = GlUtil.loadTexture(mask);
        onFrameUpdate();
        needsRedraw = true;
    }

    /**
     * rect is x, y, width, height in the order glScissor takes them. The chain is rendered only
     * inside rect and that region is read back for the magnifier, then setTextures reloads all
     * four textures and redraws the whole frame. maskTextureId is not reloaded for the region
     * render, so it uses the mask already loaded.
     */
    public void setMaskTextures(Bitmap skin, Bitmap mask, Bitmap color1, Bitmap color2, final int[] rect) {
        if (previewSurface == null) {
            return;
        }
        postToRenderThread(() -> {
            // Render targets here take their size from the scaled bitmap rather than from
            // imageWidth and imageHeight.
            final int w = EditHistory.getInstance().getScaledBitmap().getWidth();
            final int h = EditHistory.getInstance().getScaledBitmap().getHeight();

            // needsRedraw stays false until setTextures sets it back at the end of this task.
            this.needsRedraw = false;
            GlUtil.deleteTexture(skinTextureId);
            GlUtil.deleteTexture(overlayTextureId1);
            GlUtil.deleteTexture(overlayTextureId2);

            skinTextureId = GlUtil.loadTexture(skin);
            overlayTextureId1 = GlUtil.loadTexture(color1);
            overlayTextureId2 = GlUtil.loadTexture(color2);

            // With the scissor test on, the clear and both blend passes only touch pixels inside
            // rect.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(rect[0], rect[1], rect[2], rect[3]);
            clearScreen();
            Texture skinTex = getSkinTexture();
            Texture maskedTexture = getMaskedTexture(skinTex);
            skinTex.release();
            Texture lipRendered = frameRenderer.obtain(w, h);
            frameRenderer.bindTarget(lipRendered);
            blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
            blendRenderer.draw(
                    inputEnabled ? maskedTexture.getId() : primaryFrame.getId(),
                    colorTextureId1 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId1,
                    overlayTextureId1,
                    sourceTexture.getId(),
                    inputEnabled ? alphas[2] : 0.0f);
            frameRenderer.unbind();
            maskedTexture.release();
            Texture eyeLinerRendered = frameRenderer.obtain(w, h);
            frameRenderer.bindTarget(eyeLinerRendered);

            blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);

            blendRenderer.draw(
                    inputEnabled ? lipRendered.getId() : primaryFrame.getId(),
                    colorTextureId2 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId2,
                    overlayTextureId2,
                    sourceTexture.getId(),
                    inputEnabled ? alphas[3] : 0.0f);
            frameRenderer.unbind();
            lipRendered.release();
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            // If readTextureBitmap throws IllegalArgumentException, the callback is skipped but
            // the texture is still released and the full redraw below still runs.
            try {
                Bitmap mBitmap = GlUtil.readTextureBitmap(eyeLinerRendered.getId(), rect[0], rect[1], rect[2], rect[3]);
                eyeLinerRendered.release();
                if (magnifierCallback != null) {
                    magnifierCallback.onMagnified(mBitmap);
                }
            } catch (IllegalArgumentException ignore) {
                eyeLinerRendered.release();
            }
            setTextures(skin, mask, color1, color2);
        });
    }


    /**
     * Slider indices map by halving, e.g. index 5 gives 5 / 2 = 2 and sets alphas[2]; indices 0 to
     * 7 reach the four entries, and 8 or more throws ArrayIndexOutOfBoundsException.
     */
    public void setStrengthAt(int index, float value) {
        this.alphas[index / 2] = value;
        postToRenderThread(this::onFrameUpdate);
    }

    @Override
    public void onFrameUpdate() {
        // Returns quietly until a surface exists and onInitFilters has created the filters.
        if (previewSurface == null || skinRenderer == null) {
            return;
        }
        ensureTextures();
        clearScreen();
        Texture skinTex = getSkinTexture();
        Texture maskedTexture = getMaskedTexture(skinTex);
        skinTex.release();
        Texture lipRendered = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(lipRendered);
        blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        // When inputEnabled is false both passes draw primaryFrame with strength 0, so the screen
        // shows the unedited photo.
        blendRenderer.draw(
                inputEnabled ? maskedTexture.getId() : primaryFrame.getId(),
                colorTextureId1 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId1,
                overlayTextureId1,
                sourceTexture.getId(),
                inputEnabled ? alphas[2] : 0.0f);
        frameRenderer.unbind();
        maskedTexture.release();
        Texture eyeLinerRendered = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(eyeLinerRendered);

        blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);

        blendRenderer.draw(
                inputEnabled ? lipRendered.getId() : primaryFrame.getId(),
                colorTextureId2 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId2,
                overlayTextureId2,
                sourceTexture.getId(),
                inputEnabled ? alphas[3] : 0.0f);
        frameRenderer.unbind();
        lipRendered.release();
        // setFrame is called before the release, so the final texture is only freed once it has
        // been handed on.
        setFrame(eyeLinerRendered);
        eyeLinerRendered.release();
    }

    @Override
    public void onReleaseResources() {
        super.onReleaseResources();
        // Whether any of these five ids is deleted depends only on overlayTextureId1 having been
        // loaded.
        if (overlayTextureId1 != -1) {
            GlUtil.deleteTexture(overlayTextureId1);
            GlUtil.deleteTexture(overlayTextureId2);
            GlUtil.deleteTexture(colorTextureId1);
            GlUtil.deleteTexture(colorTextureId2);
            GlUtil.deleteTexture(skinTextureId);
        }

        if (colorEffect1 != null) {
            colorEffect1.release();
        }
        if (colorEffect2 != null) {
            colorEffect2.release();
        }
        if (cachedTexture != null) {
            cachedTexture.release();
            cachedTexture = null;
        }
        if (blackTexture != null) {
            blackTexture.release();
            blackTexture = null;
        }
    }

    @Override
    public void onInitFilters() {
        skinRenderer = new BlendAlphaFilter();

        blendRenderer = new MultiMaskBlendFilter();
        maskRenderer = new FaceCropFilter();
        frameSize = new float[]{imageWidth, imageHeight};
        cropRect = new float[]{0.0f, 0.0f, imageWidth, imageHeight};
        offscreenBuffer = new Quad(getWidth(), getHeight(), imageWidth, imageHeight);
        colorEffect1 = new TintEffect(getContext(), offscreenBuffer, EditHistory.getInstance().getScaledBitmap());
        String redHex = glitterColor1.substring(0, 2);
        String greenHex = glitterColor1.substring(2, 4);
        String blueHex = glitterColor1.substring(4, 6);
        colorEffect1.setColor(new float[]{Integer.valueOf(redHex, 16), Integer.valueOf(greenHex, 16), Integer.valueOf(blueHex, 16)});
        colorEffect1.render(textureId -> colorTextureId1 = textureId);
        colorEffect1.prepare();
        colorEffect2 = new TintEffect(getContext(), offscreenBuffer, EditHistory.getInstance().getScaledBitmap());
        colorEffect2.setIconRes(R.drawable.select_lip2_04);
        String redHex2 = glitterColor2.substring(0, 2);
        String greenHex2 = glitterColor2.substring(2, 4);
        String blueHex2 = glitterColor2.substring(4, 6);
        colorEffect2.setColor(new float[]{Integer.valueOf(redHex2, 16), Integer.valueOf(greenHex2, 16), Integer.valueOf(blueHex2, 16)});
        colorEffect2.render(textureId -> colorTextureId2 = textureId);
        colorEffect2.prepare();

        onFrameUpdate();
    }

    /**
     * Returns a texture obtained from frameRenderer; the caller owns it and must release it, as
     * every caller here does once applyMask has drawn from it.
     */
    public Texture getSkinTexture() {
        Texture result = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(result);
        skinRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        skinRenderer.drawBlend(
                primaryFrame.getId(),
                skinTextureId,
                sourceTexture.getId(),
                alphas[0]);
        frameRenderer.unbind();
        return result;
    }

    @Override
    public void initView() {
        super.initView();
        maskBitmap.eraseColor(Color.BLACK);
        outlinePaint.setColor(Color.WHITE);
    }

    /**
     * Uploads a 300x300 bitmap filled with color on the render thread and recycles the bitmap
     * right after the upload.
     */
    public void setColorTexture(int color) {
        postToRenderThread(() -> {
            int size = 300;
            Bitmap sourceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            sourceBitmap.eraseColor(color);
            solidColorTextureId = GlUtil.loadTexture(sourceBitmap);
            BitmapUtil.recycle(sourceBitmap);
        });
    }

    public void setMagnifierCallback(MagnifierCallback callback) {
        magnifierCallback = callback;
    }

    /**
     * The touch point is mapped into image space now, on the caller's thread, using the current
     * matrix; the sample itself is taken later on the render thread.
     */
    public void pickColorAt(float x, float y, ColorSampleCallback callback) {
        if (callback == null) {
            return;
        }

        final float[] convertedPoint = new float[]{x, y};
        matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(convertedPoint);

        postToRenderThread(() -> {
            // If the surface or filters are gone by the time the task runs, the callback is never
            // called.
            if (previewSurface == null || skinRenderer == null) {
                return;
            }
            // The first sample renders into a view-sized texture that later samples reuse
            if (cachedTexture == null) {

                ensureTextures();
                clearScreen();
                Texture skinTex = getSkinTexture();
                Texture maskedTexture = getMaskedTexture(skinTex);
                skinTex.release();
                Texture lipRendered = frameRenderer.obtain(imageWidth, imageHeight);
                frameRenderer.bindTarget(lipRendered);
                blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
                blendRenderer.draw(
                        inputEnabled ? maskedTexture.getId() : primaryFrame.getId(),
                        colorTextureId1 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId1,
                        overlayTextureId1,
                        sourceTexture.getId(),
                        inputEnabled ? alphas[2] : 0.0f);
                frameRenderer.unbind();
                maskedTexture.release();
                // The cache is sized to the view minus the margins on both sides, e.g. a 1080-wide
                // view with offsetX 40 gives a 1000-wide texture, and a point mapped to x 540 then
                // reads column 500.
                cachedTexture = frameRenderer.obtain((int) (getWidth() - offsetX * 2), (int) (getHeight() - offsetY * 2));
                frameRenderer.bindTarget(cachedTexture);

                blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);

                blendRenderer.draw(
                        inputEnabled ? lipRendered.getId() : primaryFrame.getId(),
                        colorTextureId2 == -1 || !inputEnabled ? primaryFrame.getId() : colorTextureId2,
                        overlayTextureId2,
                        sourceTexture.getId(),
                        inputEnabled ? alphas[3] : 0.0f);

                // The read happens while cachedTexture is bound, so it samples this render, and
                // the callback runs on the render thread.
                callback.onColorSampled(GlUtil.readPixelColor((int) (convertedPoint[0] - offsetX), (int) (convertedPoint[1] - offsetY)));
                frameRenderer.unbind();
                lipRendered.release();
            } else {
                // Reuses the cached render, so results stay stale until releasePickTexture is
                // called.
                frameRenderer.bindTarget(cachedTexture);
                callback.onColorSampled(GlUtil.readPixelColor((int) (convertedPoint[0] - offsetX), (int) (convertedPoint[1] - offsetY)));
                frameRenderer.unbind();
            }
        });
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener onFinishListener) {
        renderAndFinish(onFinishListener);
    }

    private void renderAndFinish(BaseTextureView.OnFinishListener onFinishListener) {
        // primaryFrame is rebuilt from the current bitmap so the final render starts from the
        // latest edit and not from a stale texture.
        if (primaryFrame != null) primaryFrame.release();
        primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());

        Texture skinTex = getSkinTexture();
        Texture maskedTexture = getMaskedTexture(skinTex);
        skinTex.release();
        Texture tempTexture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(tempTexture);
        blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        // Unlike the preview, this path ignores inputEnabled and always applies both color passes
        // at full configured strength.
        blendRenderer.draw(
                maskedTexture.getId(),
                colorTextureId1 == -1 ? primaryFrame.getId() : colorTextureId1,
                overlayTextureId1,
                sourceTexture.getId(),
                alphas[2]);
        frameRenderer.unbind();
        maskedTexture.release();
        Texture eyeLinerRendered = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(eyeLinerRendered);
        // The viewport is set to the image size so getResult reads a full-resolution frame from
        // the bound target.
        GLES20.glViewport(0, 0, imageWidth, imageHeight);

        blendRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        blendRenderer.draw(
                tempTexture.getId(),
                colorTextureId2 == -1 ? primaryFrame.getId() : colorTextureId2,
                overlayTextureId2,
                sourceTexture.getId(),
                alphas[3]);
        // The result is read before unbind, while eyeLinerRendered is still the bound target.
        Bitmap newBitmap = getResult();
        frameRenderer.unbind();
        tempTexture.release();
        eyeLinerRendered.release();
        // On a null result the history is left unchanged, the listener is not called and both tint
        // effects stay alive.
        if (newBitmap != null) {
            EditHistory.getInstance().updateBitmap(newBitmap, false);
            onFinishListener.onFinish();
            colorEffect1.release();

            colorEffect2.release();
        }
    }


    /**
     * Returns a new texture from applyMask; the caller must release it after use.
     */
    public Texture getMaskedTexture(Texture skinTex) {
        return applyMask(skinTex);
    }

    private Texture applyMask(Texture source) {
        Texture result = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(result);
        maskRenderer.setTextureMatrix(GlUtil.IDENTITY_MATRIX);
        // maskTextureId is passed for both mask inputs, and alphas[1] sets how strongly the crop
        // applies.
        maskRenderer.render(
                source.getId(),
                maskTextureId,
                maskTextureId,
                frameSize,
                texCoords,
                texCoordsAlt,
                cropRect,
                0.0f, 2, alphas[1]);
        frameRenderer.unbind();
        return result;
    }

    /**
     * Creates each missing texture lazily, so repeated calls only do work the first time or after
     * the ids are cleared.
     */
    public void ensureTextures() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }

        if (sourceTexture == null) {
            sourceTexture = new Texture(maskBitmap);
        }
        if (blackTexture == null) {
            // A 2x2 target is enough for a single clear colour.
            blackTexture = frameRenderer.obtain(2, 2);
            frameRenderer.bindTarget(blackTexture);
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frameRenderer.unbind();
        }

        // The placeholders are only made while no skin texture is loaded and maskBitmap is still
        // usable.
        if (skinTextureId == -1 || skinTextureId == 0) {
            if (BitmapUtil.isValid(maskBitmap)) {
                // Cleared to transparent so the placeholders are transparent, then set back to
                // black; maskBitmap always ends all black here.
                maskBitmap.eraseColor(Color.TRANSPARENT);
                // Each placeholder is the transparent maskBitmap scaled to 100x100, so the blends
                // have valid inputs that add nothing.
                this.overlayTextureId1 = GlUtil.loadTexture(BitmapUtil.scaleBitmapToSize(maskBitmap, 100.0, 100.0));
                this.overlayTextureId2 = GlUtil.loadTexture(BitmapUtil.scaleBitmapToSize(maskBitmap, 100.0, 100.0));
                skinTextureId = GlUtil.loadTexture(BitmapUtil.scaleBitmapToSize(maskBitmap, 100.0, 100.0));
                maskTextureId = GlUtil.loadTexture(BitmapUtil.scaleBitmapToSize(maskBitmap, 100.0, 100.0));
                maskBitmap.eraseColor(Color.BLACK);
            }
        }
    }

    /**
     * The outer check avoids posting a task when nothing is cached; the inner check repeats it on
     * the render thread because cachedTexture may have changed before the task runs.
     */
    public void releasePickTexture() {
        if (cachedTexture != null) {
            postToRenderThread(() -> {
                if (cachedTexture != null) {
                    cachedTexture.release();
                    cachedTexture = null;
                }
            });
        }
    }
}
