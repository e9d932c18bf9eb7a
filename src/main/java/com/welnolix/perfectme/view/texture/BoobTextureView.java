/*
 * Renders a breast-reshaping preview and result. getResTex starts from sourceTexture, which is
 * either an image named by the material's spec or the original frame. When bodyInfo is set, it
 * applies a BodyShapeFilter pass for each SkinItem in the current LayerModel. It then applies a
 * grid-warp pass for each keyframe that has weights, and finally blends the warped image over the
 * pre-warp image through an optional mask texture. Material changes from setMaterial and
 * setMaskImage are applied on the render thread, where the new model is compared with
 * currentMaterial so that only changed textures are reloaded. onSurfaceReady creates the filters,
 * and ensureTextures lazily loads primaryFrame from EditHistory and gives sourceTexture its own
 * reference to it.
 */
package com.welnolix.perfectme.view.texture;

import app.mask.MaskedBlendFilter;
import app.mask.ShrinkGlFilter;

import app.gl.filter.BodyShapeFilter;

import app.beauty4.FaceWarpGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import skin.SkinItem;

import app.model.LayerModel;
import app.model.Transform;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.AutoSegUtil;
import com.welnolix.perfectme.util.BitmapUtil;

import app.gl4.Texture;

import app.util6.Logger;

public class BoobTextureView extends BaseTextureView {
    private ShrinkGlFilter engine;
    private MaskedBlendFilter warpFilter;
    /**
     * Set to FaceWarpGrid.sharedGrid when the grid is built and cleared on release; nothing in
     * this class reads it.
     */
    public float[][][] boobControlPoints;
    private float[] bodyInfo;
    private Texture sourceTexture;
    private Texture maskTexture;
    private FaceWarpGrid boobFilter;
    private BodyShapeFilter faceWarpFilter;
    private LayerModel currentMaterial;
    private float[] maskSize = new float[2];

    public BoobTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.currentMaterial = new LayerModel();
    }

    /**
     * Takes ownership of input's reference. current keeps the pre-warp image, and each keyframe
     * with non-null weights draws the latest texture through the shrink filter into a new target,
     * releasing the previous one. If every keyframe is skipped, the blend receives the same
     * texture as both background and foreground.
     */
    private Texture applyMaterialPasses(Texture input) {
        Texture current = input.retain(), outTexture = null;
        for (Transform transform : currentMaterial.keyframes) {
            float[][][] data = transform.weights;
            if (data == null) {
                continue;
            }
            int width = input.getWidth();
            int height = input.getHeight();
            engine.setVertexCoords(
                    FaceWarpGrid.buildTriangleVertices(data)
            );
            // Vertices are built from this keyframe's weights, and texture coordinates come from
            // FaceWarpGrid.sharedBuffer.
            engine.setTextureCoords(FaceWarpGrid.sharedBuffer);
            outTexture = frameRenderer.obtain(width, height);
            frameRenderer.bindTarget(outTexture);
            engine.draw(input.getId(), width, height);
            frameRenderer.unbind();
            input.release();
            input = outTexture;
        }

        // The retained pre-warp image is the background, so current can only be released after
        // blendTexture has drawn with it.
        Texture blendTexture = blendTexture(current, input, maskTexture);
        current.release();

        return blendTexture;
    }

    /**
     * When input is disabled and the caller does not force the effect, the untouched frame is
     * returned; otherwise the full pipeline runs. Either way the caller must release the result.
     */
    private Texture getProcessedTexture(boolean withBoob) {
        ensureTextures();
        clearScreen();

        if (!inputEnabled && !withBoob) {
            return primaryFrame.retain();
        }

        return getResTex();
    }


    /**
     * Shape warps run before grid warps, and each stage consumes the reference it is given. With
     * no material, the retained source is returned unchanged.
     */
    private Texture getResTex() {
        Texture current = sourceTexture.retain();
        if (currentMaterial == null) {
            return current;
        }

        current = applyFaceWarp(current);


        current = applyMaterialPasses(current);

        return current;
    }

    private Texture applyFaceWarp(Texture texture) {
        int width = texture.getWidth();
        int height = texture.getHeight();

        // Warping is skipped unless the first value is positive; this test also skips a NaN first
        // value.
        if (bodyInfo == null || !(bodyInfo[0] > 0)) {
            return texture;
        }

        for (SkinItem item : currentMaterial.filters) {
            // Everything after the first value is passed on; for example, a five-value bodyInfo
            // yields the values at positions 1 to 4.
            float[] info = new float[bodyInfo.length - 1];
            System.arraycopy(bodyInfo, 1, info, 0, info.length);
            if (faceWarpFilter == null) {
                faceWarpFilter = new BodyShapeFilter();
            }
            faceWarpFilter.resetParams();
            faceWarpFilter.setSize(width, height);
            Texture outTexture = frameRenderer.obtain(width, height);
            frameRenderer.bindTarget(outTexture);
            // Each SkinItem sets its own index and intensity, so items apply one after another,
            // each on the previous output.
            faceWarpFilter.setBreastScale(item.getIndex(), item.getIntensity());
            faceWarpFilter.computeBreastParams(info, item.getIndex());
            faceWarpFilter.draw(texture.getId(), null, null);
            frameRenderer.unbind();
            texture.release();
            texture = outTexture;
        }

        return texture;
    }

    /**
     * Reloads maskTexture only when the model's name, used as a file path, differs from the old
     * one. An empty path or a bitmap that fails to decode leaves maskTexture null, and
     * blendTexture then returns the warped image unblended.
     */
    private void updateMaskBitmap(LayerModel newValue, LayerModel oldValue) {
        String oldPath = oldValue == null ? null : oldValue.name;
        String newPath = newValue == null ? null : newValue.name;
        boolean changed = !TextUtils.equals(newPath, oldPath);
        if (!changed) {
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(newPath)) {
            bitmap = BitmapFactory.decodeFile(newPath);
        }
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
        if (BitmapUtil.isBitmapValid(bitmap)) {
            maskTexture = new Texture(bitmap);
            BitmapUtil.recycle(bitmap);
        }
    }

    /**
     * Applies the same comparison to sourceTexture, keyed on the spec's name. When no usable image
     * results, ensureTextures restores a reference to the original frame, so getResTex still has a
     * source.
     */
    private void updateMaskTexture(LayerModel newValue, LayerModel oldValue) {
        String oldPath = oldValue != null && oldValue.spec != null ? oldValue.spec.getName() : null;
        String newPath = newValue != null && newValue.spec != null ? newValue.spec.getName() : null;
        boolean changed = !TextUtils.equals(newPath, oldPath);
        if (!changed) {
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(newPath)) {
            bitmap = BitmapFactory.decodeFile(newPath);
        }
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        if (BitmapUtil.isBitmapValid(bitmap)) {
            sourceTexture = new Texture(bitmap);
            BitmapUtil.recycle(bitmap);
        } else {
            ensureTextures();
        }
    }


    private void saveResult(OnFinishListener onFinishListener) {
        Bitmap resultBitmap = getResultBitmap();
        if (BitmapUtil.isBitmapValid(resultBitmap)) {
            EditHistory.getInstance().updateBitmap(resultBitmap, false);
        }
        onFinishListener.onFinish();
    }

    private Bitmap getResultBitmap() {
        Texture texture = getResTex();
        Bitmap result = texture.readPixels(false);
        texture.release();
        return result;
    }

    private void initEngines() {
        if (engine == null) {
            engine = new ShrinkGlFilter();
        }
        if (warpFilter == null) {
            warpFilter = new MaskedBlendFilter();
        }
        initFilter();
    }

    /**
     * The grid is sized from EditHistory's scaled bitmap, not from primaryFrame, and is built only
     * once until it is released.
     */
    private void initFilter() {
        if (boobFilter == null) {
            boobFilter = new FaceWarpGrid();
            boobFilter.initGrid(EditHistory.getInstance().getScaledBitmap().getWidth(), EditHistory.getInstance().getScaledBitmap().getHeight());
            boobControlPoints = FaceWarpGrid.sharedGrid;
        }
    }

    /**
     * With no mask, foreground is returned as is and keeps its reference. Otherwise
     * MaskedBlendFilter combines the three textures into a new target and foreground's reference
     * is released, while background stays the caller's.
     */
    private Texture blendTexture(Texture background, Texture foreground, Texture maskTexture) {
        if (maskTexture == null) {
            return foreground;
        }
        maskSize[0] = foreground.getWidth();
        maskSize[1] = foreground.getHeight();
        Texture outTexture = frameRenderer.obtain(foreground.getWidth(), foreground.getHeight());
        frameRenderer.bindTarget(outTexture);
        warpFilter.drawTextures(background.getId(), foreground.getId(), maskTexture.getId());
        frameRenderer.unbind();
        foreground.release();
        return outTexture;
    }

    public void setMaterial(LayerModel model) {
        LayerModel invoked = model.copy();
        // Both update methods compare against currentMaterial, so it must be replaced only after
        // they have run.
        postToRenderThread(() -> {
            updateMaskTexture(invoked, currentMaterial);
            updateMaskBitmap(invoked, currentMaterial);
            currentMaterial = invoked;
        });

        postFaceUpdate();
    }

    public void setMaskImage(String maskPath, Bitmap maskBitmap) {
        postToRenderThread(() -> {
            // An equal path means the mask is already loaded; the passed bitmap is recycled here
            // and also on the path below.
            if (TextUtils.equals(maskPath, currentMaterial.name)) {
                BitmapUtil.recycle(maskBitmap);
                return;
            }
            currentMaterial.name = maskPath;
            if (maskTexture != null) {
                maskTexture.release();
                maskTexture = null;
            }
            // A null bitmap only clears the mask, so later frames are drawn without blending.
            if (maskBitmap != null) {
                maskTexture = new Texture(maskBitmap);
            }
            BitmapUtil.recycle(maskBitmap);
            postFaceUpdate();
        });
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        postToRenderThread(new Runnable() {
            @Override
            public void run() {
                // Shows the bitmap directly, bypassing the effect pipeline; it does nothing
                // without a surface or with an invalid bitmap.
                if (previewSurface != null && BitmapUtil.isBitmapValid(bitmap)) {
                    Texture texture = new Texture(bitmap);
                    setFrame(texture);
                    texture.release();
                }
            }
        });
    }


    @Override
    public void onFrameUpdate() {

        // Exceptions are logged and caught, so a failed frame is skipped rather than thrown out of
        // onFrameUpdate.
        try {
            if (previewSurface != null) {
                Texture texture = getProcessedTexture(false);
                setFrame(texture);
                texture.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("BoobTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onSurfaceReady() {
        initEngines();
    }

    @Override
    public void onReleaseResources() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
        if (boobFilter != null) {
            boobFilter.release();
            boobFilter = null;
        }
        if (faceWarpFilter != null) {
            faceWarpFilter.release();
            faceWarpFilter = null;
        }
        boobControlPoints = null;
    }

    @Override
    public void onInitFilters() {
        ensureTextures();
        if (texInitListener != null) {
            // The listener is posted to the render thread together with the frame that was just
            // ensured.
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    public void exportBitmap(Consumer<Bitmap> consumer) {
        postToRenderThread(() -> {
            ensureTextures();
            Texture outTexture = primaryFrame.retain();
            // Segmentation works on the original frame's pixels, not on the warped result.
            Bitmap bitmap = AutoSegUtil.segment(outTexture.readPixels(false), frameRenderer);
            outTexture.release();
            consumer.accept(bitmap);
        });

    }

    public void setBodyInfo(float[] bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    @Override
    public void setOnTexInitListener(TexInitListener texInitListener) {
        // When the frame already exists, the listener is not stored: it is posted once with the
        // frame and any stored listener is cleared. Otherwise the base class keeps it.
        if (primaryFrame != null && texInitListener != null) {
            this.texInitListener = null;
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(texInitListener);
        }
    }

    public void getResultAsync(Consumer<Bitmap> consumer) {
        postToRenderThread(() -> {
            // A null consumer makes the task do nothing, so no result is rendered.
            if (consumer == null) {
                return;
            }
            consumer.accept(getResultBitmap());
        });
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        saveResult(listener);
    }

    /**
     * Both textures are created lazily, and each field holds its own reference to the same frame.
     */
    public void ensureTextures() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
        if (sourceTexture == null) {
            sourceTexture = primaryFrame.retain();
        }
    }
}
