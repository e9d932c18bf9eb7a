/*
 * Renders a body-smoothing effect by running the current frame through up to four masked warp
 * passes, each driven by a mask texture and an intensity supplied through BodyCallback. Masks
 * arrive through updateBodyTexture and are stored by index in bodyTextures. onInitFilters has to
 * run first so that primaryFrame and both renderers exist. onFrameUpdate runs the passes for the
 * live preview, while processWithCallback runs them at image size, reads the pixels back and
 * stores them in EditHistory. Textures are reference counted: each step retains what it keeps and
 * releases the reference it no longer needs.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import app.effect.EffectPipeline;
import app.beauty4.Quad;
import app.gl4.Texture;
import app.render3.FrameRenderer;
import app.drawing2.MaskLayer.BitmapConsumer;

public class BodySmoothTextureView extends BaseTextureView {

    /**
     * One mask slot per pass, addressed by the mask index from warpOrderMap, so updateBodyTexture
     * indexes must be 0 to 3.
     */
    private final Texture[] bodyTextures = new Texture[4];

    private EffectPipeline bufferPool;

    private FrameRenderer warpProcessor;
    private BodyCallback bodyCallback;
    private boolean useBodySmooth = true;

    public BodySmoothTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Filter variant used by each pass.
    private static final int[] warpIndexMap = {1, 1, 0, 0};

    // Mask index applied by each pass.
    private static final int[] warpOrderMap = {1, 3, 0, 2};

    /**
     * Returns a texture the caller owns: input with one extra reference when the pass is skipped,
     * or the freshly rendered result. Variant 0 renders with warpProcessor and variant 1 with
     * bufferPool; any other variant leaves result null and falls back to input.
     */
    private Texture applyWarpPass(
            Texture input,
            Texture mask,
            float intensity,
            int variant,
            int outW, int outH
    ) {
        Texture current = input.retain();

        // A missing mask or a zero intensity makes the pass a no-op, so unset slots cost no
        // rendering.
        if (mask == null || intensity == 0.0f) {
            return current;
        }

        Texture result = null;

        switch (variant) {
            case 0:
                warpProcessor.setProcessor(frameRenderer);
                // The bounds are half the output size; for example, 1080 by 1920 gives 540 and
                // 960.
                warpProcessor.setBounds(outW / 2f, outH / 2f);
                result = warpProcessor.render(input, mask.getId(),
                        outW, outH, intensity);
                break;

            case 1:
                result = bufferPool.render(
                        input.getId(),
                        mask.getId(),
                        outW, outH, intensity, frameRenderer
                );
                break;
        }

        // The extra input reference is dropped only when the pass produced output.
        if (result != null) {
            current.release();
            current = result;
        }

        return current;
    }

    /**
     * Pass 0 uses mask 1 and variant 1, pass 1 uses mask 3 and variant 1, pass 2 uses mask 0 and
     * variant 0, and pass 3 uses mask 2 and variant 0. Intensity is read at the mask index, not
     * the pass index, so intensities[1] drives the first pass. Both maps hold four entries, so
     * intensities is expected to hold at most four values.
     */
    private Texture runWarpPasses(
            Texture initial,
            Texture[] masks,
            float[] intensities,
            int width, int height
    ) {
        Texture current = initial.retain();

        for (int i = 0; i < intensities.length; i++) {
            int maskIndex = warpOrderMap[i];
            int variant = warpIndexMap[i];

            Texture mask = masks[maskIndex];
            float intensity = intensities[maskIndex];

            Texture next = applyWarpPass(
                    current,
                    mask,
                    intensity,
                    variant,
                    width, height
            );

            // applyWarpPass holds its own reference to what it returns, so the previous texture
            // can be released even when a skipped pass returned that same texture.
            current.release();
            current = next;
        }

        // Called once after all passes rather than after each one.
        warpProcessor.releaseTexture();

        return current;
    }

    /**
     * Works at imageWidth by imageHeight and ignores useBodySmooth; the listener is called on
     * every path, including this early return.
     */
    private void processAndSave(OnFinishListener listener) {
        if (bodyCallback == null || primaryFrame == null) {
            listener.onFinish();
            return;
        }
        Texture output = runWarpPasses(primaryFrame, bodyTextures, bodyCallback.getBodyInfo(), imageWidth, imageHeight);
        Bitmap bitmap = output.readPixels(false);
        output.release();
        if (BitmapUtil.isBitmapValid(bitmap)) {
            EditHistory.getInstance().updateBitmap(bitmap, false);
        }
        listener.onFinish();
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || primaryFrame == null) {
            return;
        }

        // The extra reference lets current be released the same way after setFrame, whether or not
        // the passes replaced it.
        Texture current = primaryFrame.retain();
        if (useBodySmooth && bodyCallback != null) {
            Texture output = runWarpPasses(current, bodyTextures,
                    bodyCallback.getBodyInfo(),
                    current.getWidth(), current.getHeight()
            );
            current.release();
            current = output;
        }

        setFrame(current);
        current.release();
    }

    @Override
    protected void onReleaseResources() {
        for (int i = 0; i < bodyTextures.length; i++) {
            if (bodyTextures[i] != null) {
                bodyTextures[i].release();
                bodyTextures[i] = null;
            }
        }

        if (bufferPool != null) {
            bufferPool.release();
            bufferPool = null;
        }
        if (warpProcessor != null) {
            warpProcessor.release();
            warpProcessor = null;
        }
    }

    @Override
    public void onInitFilters() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
        if (bufferPool == null) {
            // Both x fields take imageWidth and both y fields take imageHeight.
            Quad quad = new Quad();
            quad.x1 = imageWidth;
            quad.y1 = imageHeight;
            quad.x2 = imageWidth;
            quad.y2 = imageHeight;
            bufferPool = new EffectPipeline(quad);
        }
        if (warpProcessor == null) {
            warpProcessor = new FrameRenderer();
        }
    }

    @Override
    public void updateTransform(boolean fullFit) {
        super.updateTransform(fullFit);
        // After the base transform changes, the callback is told to release its state.
        if (bodyCallback != null) {
            bodyCallback.release();
        }
    }

    public void updateBodyTexture(int index) {
        // The lookup and the texture swap run on the render thread; the old texture in the slot is
        // released before the new one is stored, and then a redraw is posted.
        postToRenderThread(() -> {
            if (bodyCallback != null) {
                bodyCallback.requestBodyTexture(index,
                        bitmap -> {
                            if (bodyTextures[index] != null) {
                                bodyTextures[index].release();
                            }
                            bodyTextures[index] = new Texture(bitmap);
                            postFaceUpdate();
                        });
            }
        });
    }

    public void setCallback(BodyCallback bodyCallback) {
        this.bodyCallback = bodyCallback;
    }

    public void setUse(boolean use) {
        this.useBodySmooth = use;
        postFaceUpdate();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        processAndSave(listener);
    }

    public interface BodyCallback {

        float[] getBodyInfo();

        void requestBodyTexture(int index, BitmapConsumer bitmapConsumer);

        void release();
    }

}
