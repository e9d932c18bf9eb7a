/*
 * Renders the current edit-history image through a chain of GPU passes for hip reshaping:
 * body-shape passes per mask point driven by body info, then shape passes per stroke between two
 * vertical flips, then an optional mask blend against the pre-stroke image. Each pass draws into a
 * fresh texture from the frame renderer and releases its input, so every helper consumes the
 * texture it is given and returns one the caller must release. Mask settings and mask bitmaps come
 * in through public setters and are applied inside postToRenderThread tasks. Frames are built in
 * onFrameUpdate for preview and in processWithCallback for writing back to the edit history.
 */
package com.welnolix.perfectme.view.texture;

import app.gl.filter.BodyShapeFilter;
import app.gl.filter.ButtFilter;
import app.gl.ShowFilter2;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.mask.MaskedBlendFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;

import drawing.Brush;
import drawing.Drawing;
import drawing.Point2;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.AutoSegUtil;
import com.welnolix.perfectme.util.BitmapUtil;

public class HipTextureView extends BaseTextureView {
    private float[] sizeBuffer = new float[2];
    /**
     * Second reference to primaryFrame, made in ensureTextures; the unedited input every result is
     * built from.
     */
    private Texture baseTex;
    /**
     * Texture used by the final blend; null means no blend runs and the stroke output is returned
     * as is.
     */
    private Texture maskTex;
    /**
     * Current mask settings: its name is compared to detect a new mask, its points drive the
     * body-shape passes and its strokes drive the shape passes. Reassigned only inside
     * render-thread tasks.
     */
    private Drawing maskInfo = new Drawing();
    /**
     * Read by applyLiquify: element 0 must be non-zero for any body-shape pass to run, and the
     * remaining elements are passed to the filter as parameters.
     */
    private float[] bodyInfo;

    private ButtFilter shapeFilter;
    private BodyShapeFilter liquifyFilter;
    private ShowFilter2 meshFilter;
    private MaskedBlendFilter warpFilter;

    public HipTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes its own reference to baseTex, so the caller can release the returned texture on every
     * branch without dropping baseTex.
     */
    private Texture getResTex() {
        Texture texture = baseTex.retain();
        if (maskInfo == null) {
            return texture;
        }
        Texture liquified = applyLiquify(texture);
        return applyEffects(liquified);
    }

    private Texture applyLiquify(Texture texture) {
        // Any of these checks returns the input unchanged, so a null array, an empty one or one
        // whose first element is zero switches off the whole body-shape stage.
        if (bodyInfo == null || bodyInfo.length < 1 || bodyInfo[0] == 0) {
            return texture;
        }

        Texture result = texture;
        int w = texture.getWidth();
        int h = texture.getHeight();
        // Each non-zero point adds one full-size pass; the output of one pass is the input of the
        // next.
        for (Point2 point : (List<Point2>) maskInfo.getPoints()) {
            if (!point.isNonZero()) {
                continue;
            }
            if (liquifyFilter == null) {
                liquifyFilter = new BodyShapeFilter();
            }
            // Parameters are bodyInfo without its leading element: a 5-element array gives the 4
            // values at indexes 1 to 4. They are rebuilt for every point because the filter is
            // reset each pass.
            float[] params = new float[bodyInfo.length - 1];
            System.arraycopy(bodyInfo, 1, params, 0, params.length);
            liquifyFilter.resetParams();
            liquifyFilter.setSize(w, h);
            // The new texture is bound as the target before drawing, so the filter renders into it
            // and not to the screen.
            Texture tex = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(tex);
            liquifyFilter.applyHipScale(point.getKind(), 2, point.getY());
            liquifyFilter.applyHipScale(point.getKind(), 1, point.getX());
            liquifyFilter.setLiftScale(point.getKind(), point.getZ());
            liquifyFilter.computeHipParams(params, point.getKind());
            liquifyFilter.draw(result.getId(), null, null);
            frameRenderer.unbind();
            // The previous link is released only after the draw has read from it; on the first
            // point this drops the reference getResTex passed in.
            result.release();
            result = tex;
        }
        return result;
    }

    /**
     * Decodes a new mask only when the name differs from the previous settings, so repeated
     * updates with the same file do not reread it.
     */
    private void loadMask(Drawing info, Drawing lastInfo) {
        String path = info == null ? null : info.getName();
        String lastPath = lastInfo == null ? null : lastInfo.getName();
        if (TextUtils.equals(lastPath, path)) {
            return;
        }
        // A null or empty path leaves bmp null, so the steps below only clear the current mask.
        Bitmap bmp = !TextUtils.isEmpty(path) ? BitmapFactory.decodeFile(path) : null;
        if (maskTex != null) {
            maskTex.release();
            maskTex = null;
        }
        if (BitmapUtil.isBitmapValid(bmp)) {
            maskTex = new Texture(bmp);
            BitmapUtil.recycle(bmp);
        }
    }

    /**
     * The listener is called whether or not a valid bitmap was read; only a valid one is written
     * to the edit history.
     */
    private void saveResult(OnFinishListener listener) {
        Bitmap bmp = captureBitmap();
        if (BitmapUtils.isValid(bmp)) {
            EditHistory.getInstance().updateBitmap(bmp, false);
        }
        listener.onFinish();
    }

    /**
     * Runs the full edit chain regardless of inputEnabled, unlike the preview path, and reads it
     * back before releasing the texture.
     */
    private Bitmap captureBitmap() {
        Texture outputTex = getResTex();
        Bitmap bmp = outputTex.readPixels(false);
        outputTex.release();
        return bmp;
    }

    private void onReset() {
    }

    /**
     * With a null mask, texture is returned as is and its ownership passes straight through;
     * otherwise texture is released and source stays owned by the caller.
     */
    private Texture applyWarpMask(Texture source, Texture texture, Texture mask) {
        if (mask == null) {
            return texture;
        }
        if (warpFilter == null) {
            warpFilter = new MaskedBlendFilter();
        }
        sizeBuffer[0] = texture.getWidth();
        sizeBuffer[1] = texture.getHeight();
        Texture tex = frameRenderer.obtainCompact(texture.getWidth(), texture.getHeight());
        frameRenderer.bindTarget(tex);
        warpFilter.drawTextures(source.getId(), texture.getId(), mask.getId());
        frameRenderer.unbind();
        texture.release();
        return tex;
    }

    private Texture applyEffects(Texture texture) {
        int w = texture.getWidth();
        int h = texture.getHeight();
        // Extra reference to the incoming image, kept so the mask blend can still read the
        // pre-stroke image after result has been released by the passes.
        Texture cache = texture.retain();
        Texture result = texture;

        boolean sizeUpdated = false;
        for (Brush stroke : (List<Brush>) maskInfo.getStrokes()) {
            if (!stroke.hasWeight()) {
                continue;
            }
            // The first weighted stroke flips the image vertically once and the matching flip
            // after the loop restores orientation; with no weighted strokes neither flip runs.
            if (!sizeUpdated) {
                result = applyMeshWarp(result, frameRenderer);
                sizeUpdated = true;
            }
            if (shapeFilter == null) {
                shapeFilter = new ButtFilter();
            }
            Texture tex = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(tex);
            shapeFilter.setResolution(w, h);
            // The stroke's first coordinate pair is scaled to pixels and then by a filter factor
            // chosen by isSolid.
            float x2 = stroke.getX1() * w * (stroke.isSolid() ? ButtFilter.defaultFactorZ : ButtFilter.defaultFactorA);
            float y2 = stroke.getY1() * h * (stroke.isSolid() ? ButtFilter.defaultFactorZ : ButtFilter.defaultFactorB);
            // The second pair becomes the centre with y mirrored: getX2 0.25 and getY2 0.25 on an
            // 800 by 1000 image give x1 200 and y1 750.
            float x1 = stroke.getX2() * w;
            float y1 = (1f - stroke.getY2()) * h;
            shapeFilter.setShape(x1, y1, stroke.getPressure(), x2, y2);
            shapeFilter.applyIntensity(stroke.getWeightIfSolid(), stroke.getKind());
            shapeFilter.setLiftAmount(stroke.getWeightIfDashed());
            shapeFilter.draw(result.getId(), null, null);
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        if (sizeUpdated) {
            result = applyMeshWarp(result, frameRenderer);
        }
        // cache is the blend source; it is released afterwards in both the mask and no-mask cases.
        Texture blend = applyWarpMask(cache, result, maskTex);
        cache.release();
        return blend;
    }

    /**
     * Draws the input through the flip-Y matrix into a new texture of the same size using the
     * given render context, then releases the input.
     */
    private Texture applyMeshWarp(Texture texture, RenderContext readCache) {
        if (meshFilter == null) {
            meshFilter = new ShowFilter2();
        }
        Texture tex = readCache.obtainCompact(texture.getWidth(), texture.getHeight());
        readCache.bindTarget(tex);
        meshFilter.draw(texture.getId(), GlUtil.flipYMatrix, null);
        readCache.unbind();
        texture.release();
        return tex;
    }

    /**
     * forceProcess makes the full chain run even when input is disabled; otherwise a disabled view
     * shows the unedited frame.
     */
    private Texture getOutputTex(boolean forceProcess) {
        ensureTextures();
        clearScreen();

        if (!inputEnabled && !forceProcess) {
            return primaryFrame.retain();
        } else {
            return getResTex();
        }
    }

    @Override
    public void onFrameUpdate() {
        // Without a preview surface nothing is drawn; errors while rendering are printed and that
        // frame is skipped.
        try {
            if (previewSurface == null) {
                return;
            }
            Texture resTex = getOutputTex(false);
            setFrame(resTex);
            resTex.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSurfaceReady() {
        onReset();
    }

    @Override
    public void onReleaseResources() {
        // Each filter and texture is nulled after release, so the lazy checks recreate it on next
        // use; primaryFrame is not released here.
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (liquifyFilter != null) {
            liquifyFilter.release();
            liquifyFilter = null;
        }
        if (shapeFilter != null) {
            shapeFilter.release();
            shapeFilter = null;
        }
        if (meshFilter != null) {
            meshFilter.release();
            meshFilter = null;
        }
        if (baseTex != null) {
            baseTex.release();
            baseTex = null;
        }
        if (maskTex != null) {
            maskTex.release();
            maskTex = null;
        }
    }

    @Override
    public void onInitFilters() {
        // Makes sure primaryFrame exists before the stored listener receives it in a render-thread
        // task.
        ensureTextures();
        if (texInitListener != null) {
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    public void fetchBodyMask(Consumer<Bitmap> action) {
        // The whole sequence runs on the render thread, and action is also called there rather
        // than on the calling thread.
        postToRenderThread(() -> {
            ensureTextures();
            Texture tex0 = primaryFrame.retain();
            Bitmap mask = tex0.readPixels(false);
            // The unedited frame is read back and segmented with the same frame renderer before
            // tex0 is released.
            mask = AutoSegUtil.segment(mask, frameRenderer);
            tex0.release();
            action.accept(mask);
        });
    }

    public void setBodyInfo(float[] bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        // When a frame already exists the listener is called once from a render-thread task and
        // not stored; otherwise super stores it for onInitFilters.
        if (primaryFrame != null && listener != null) {
            texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    /**
     * Creates primaryFrame from the current edit-history bitmap only if absent and makes baseTex a
     * retained reference to it; every render path calls this first.
     */
    public void ensureTextures() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
        if (baseTex == null) {
            baseTex = primaryFrame.retain();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener callback) {
        saveResult(callback);
    }

    public void setMaskInfo(Drawing info) {
        // The copy is taken on the calling thread, so later changes to info cannot reach the
        // render task; loadMask compares against the old settings before they are replaced.
        Drawing infoTemp = info.copy();
        postToRenderThread(() -> {
            loadMask(infoTemp, maskInfo);
            maskInfo = infoTemp;
        });
        postFaceUpdate();
    }

    public void setMaskBitmap(String name, Bitmap bitmap) {
        postToRenderThread(() -> {
            // A bitmap for the mask already loaded is recycled unused; otherwise the name is
            // recorded, the old texture dropped, the bitmap uploaded if present and then recycled.
            // A null bitmap clears the mask.
            if (TextUtils.equals(name, maskInfo.getName())) {
                BitmapUtils.recycleSafely(bitmap);
                return;
            }
            maskInfo.setName(name);
            if (maskTex != null) {
                maskTex.release();
                maskTex = null;
            }
            if (bitmap != null) {
                maskTex = new Texture(bitmap);
            }
            BitmapUtils.recycleSafely(bitmap);
            postFaceUpdate();
        });
    }
}
