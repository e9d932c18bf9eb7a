/*
 * Renders the current edit-history image with leg lengthening and slimming for preview and for
 * saving. The body stage starts from a pooled texture and runs slim passes per body, manual region
 * slims, a lengthen pass with an optional curve pass, and manual stretch passes; separately the
 * source is flipped vertically, blended with that body texture, and the blend flipped back.
 * bodyInfo holds a body count at index 0 followed by 34 floats per body, read through
 * fetchBodyPoints. Edit matrices from the lengthen record and manual stretches are kept in order
 * and map touch points, the content rect and the saved size. Most setters assign their value
 * inside a render-thread task and then call postFaceUpdate.
 */
package com.welnolix.perfectme.view.texture;

import app.body.BodyReshaper;
import app.body.StretchLegsRenderer;
import app.body.StretchManualRenderer;
import app.edit.SlimState;
import app.gl.ShowFilter2;
import app.gl.TwoInputFilter;
import app.gl.filter.BodySlimFilter;
import app.gl.filter.SlimLegsFilter;
import app.gl4.Texture;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.Assertions;
import app.util6.ToastUtil;

import app.gl.pool.LegPoolHelper;

import lengthen.BodyData;
import lengthen.BodyPointItem;
import lengthen.LengthenRecord;
import lengthen.StretchItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.editmatrix.EditMatrix;
import com.welnolix.perfectme.data.EditHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LengthenTextureView extends BaseTextureView {
    /**
     * Current body edits; replaced inside a render-thread task by setBodyData with a copy.
     */
    private BodyData bodyData = new BodyData();
    /**
     * Index 0 is the body count; body i's 34 floats start at 1 + 34 * i.
     */
    private float[] bodyInfo;
    /**
     * When true, negates every slim strength, in both the per-body and the manual slim passes.
     */
    private boolean slimOpposite;
    /**
     * Body whose points drive the lengthen pass; clamped to the last body when used.
     */
    private int stretchIndex;
    /**
     * The lengthen record's matrix first, then those of the manual stretches in order; every
     * transform method maps through them in this order.
     */
    private final List<EditMatrix> editMatrices = new LinkedList<>();

    private SlimLegsFilter warpFilter;
    private StretchLegsRenderer curveFilter;
    protected StretchManualRenderer shrinkFilter;
    private BodyReshaper stretchFilter;
    private BodySlimFilter slimFilter;
    private TwoInputFilter blendFilter;
    private ShowFilter2 drawFilter;

    public LengthenTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Removes every matrix from localIndex onwards.
    private void removeMatrixAt(int localIndex) {
        int index = 0;
        Iterator<?> iterator = editMatrices.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            // index stops increasing once it reaches localIndex, so that element and every later
            // one match and are removed: with five items and localIndex 2, only items 0 and 1
            // remain.
            if (localIndex == index) {
                iterator.remove();
            } else {
                index++;
            }
        }
    }

    private Texture buildResult() {
        // Retained so that the early return still gives the caller a reference it can release.
        Texture source = primaryFrame.retain();
        if (bodyData == null) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();

        clearScreen();

        // The body stage works on its own pooled texture, not on source; source reaches the result
        // only through the blend below.
        Texture slim = LegPoolHelper.obtain(frameRenderer);
        slim = applySlim(slim, w, h);
        slim = applyBodyWarp(slim, w, h);
        slim = getScaleTex(slim, w, h);
        slim = applyPointWarp(slim, w, h);

        // applyMatrixWarp consumes its input and draws through the flip-Y matrix, so source is
        // flipped before the blend and the blend is flipped back after it.
        Texture tex = applyMatrixWarp(source, w, h);
        Texture blend = blendTex(tex, slim, w, h);
        blend = applyMatrixWarp(blend, w, h);

        // blendTex leaves its inputs alive, so both are released here.
        tex.release();
        slim.release();
        return blend;
    }

    /**
     * Draws both inputs into a new target; neither input is released, the caller owns them.
     */
    private Texture blendTex(Texture tex1, Texture tex2, int w, int h) {
        if (blendFilter == null) {
            blendFilter = new TwoInputFilter();
        }
        Texture xtex = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(xtex);
        blendFilter.render(tex1.getId(), tex2.getId());
        frameRenderer.unbind();
        return xtex;
    }

    private Texture applySlim(Texture texture, int w, int h) {
        if (bodyData == null || isBodyInfoEmpty()) {
            return texture;
        }

        // One body's 34 point values, reused for every item.
        float[] bodyPoints = new float[34];
        List<BodyPointItem> pointItems = bodyData.getSlimItems();
        Texture result = texture;
        for (int i = 0; i < pointItems.size(); i++) {
            BodyPointItem pointItem = pointItems.get(i);
            // Items that are not edited or whose index is not below the body count are skipped,
            // e.g. index 2 when bodyInfo[0] is 2.
            if (!pointItem.isEdited() || pointItem.index >= bodyInfo[0]) {
                continue;
            }
            // A failed fetch ends the stage and returns what has been drawn so far.
            if (!fetchBodyPoints(pointItem.index, bodyPoints)) {
                return result;
            }
            if (slimFilter == null) {
                slimFilter = new BodySlimFilter();
            }
            slimFilter.reset();
            slimFilter.setSize(w, h);
            slimFilter.setScales((slimOpposite ? -1 : 1) * pointItem.strength);
            slimFilter.setRatios(pointItem.position);
            slimFilter.update(bodyPoints);
            Texture tex = frameRenderer.obtainCopy(result);
            frameRenderer.bindTarget(tex);
            slimFilter.draw(result.getId());
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        return result;
    }

    private Texture getScaleTex(Texture texture, int w, int h) {
        if (bodyData == null || isBodyInfoEmpty()) {
            return texture;
        }
        LengthenRecord lengthen = bodyData.getLengthenRecord();
        if (lengthen == null || !lengthen.isEdited()) {
            return texture;
        }

        float[] bodyPoints = new float[34];

        // Clamps to the last body: stretchIndex 3 with two bodies gives 1. A negative index is not
        // clamped and makes the fetch fail, returning the input untouched.
        int index = Math.min(stretchIndex, (int) bodyInfo[0] - 1);
        if (!fetchBodyPoints(index, bodyPoints)) {
            return texture;
        }

        if (stretchFilter == null) {
            stretchFilter = new BodyReshaper();
        }
        float scale = lengthen.getStrength();
        stretchFilter.reset();
        stretchFilter.setSize(w, h);
        stretchFilter.setScale(scale);
        stretchFilter.updateParams(bodyPoints);

        Texture tex = frameRenderer.obtainCopy(texture);
        frameRenderer.bindTarget(tex);
        stretchFilter.draw(texture.getId());
        frameRenderer.unbind();
        // The input is released only after the draw has read from it.
        texture.release();

        // The scale read back from the reshaper, not the requested strength, decides whether the
        // curve pass runs; below 1 a second pass draws from the stretched texture.
        float finalScale = stretchFilter.getScale();
        if (finalScale < 1f) {
            if (curveFilter == null) {
                curveFilter = new StretchLegsRenderer();
            }
            curveFilter.update(bodyPoints, w, h, finalScale);
            Texture result = frameRenderer.obtainCopy(tex);
            frameRenderer.bindTarget(result);
            curveFilter.draw(tex.getId());
            frameRenderer.unbind();
            tex.release();
            return result;
        } else {
            return tex;
        }
    }

    private void saveResult(OnFinishListener listener) {
        Bitmap bmp = captureBitmap();
        if (BitmapUtils.isValid(bmp)) {
            EditHistory.getInstance().updateBitmap(bmp, false);
        }
        listener.onFinish();
    }

    /**
     * bodyInfo[0] is the body count, so a count of zero is treated like a null array.
     */
    private boolean isBodyInfoEmpty() {
        return bodyInfo == null || bodyInfo[0] == 0;
    }

    /**
     * The saved size follows the transformed content rect: content 1000 by 800 mapped to a 1200 by
     * 800 rect gives scaleX 1.2, so a 1000-pixel-wide result is read back 1200 wide.
     */
    private Bitmap captureBitmap() {
        Texture source = buildResult();
        RectF rectF = getMatrixTransformRect();
        float scaleX = rectF.width() / contentWidth;
        float scaleY = rectF.height() / contentHeight;
        Texture dstTex = frameRenderer.obtainCompact((int) (source.getWidth() * scaleX), (int) (source.getHeight() * scaleY));
        if (drawFilter == null) {
            drawFilter = new ShowFilter2();
        }
        frameRenderer.bindTarget(dstTex);
        drawFilter.draw(source.getId(), null, null);
        // Pixels are read while dstTex is still bound, so the readback sees the scaled draw.
        Bitmap bmp = GlUtil.readBitmapFromPixels(0, 0, dstTex.getWidth(), dstTex.getHeight());
        frameRenderer.unbind();
        source.release();
        dstTex.release();
        return bmp;
    }

    /**
     * Draws through the flip-Y matrix with an identity second matrix into a new w by h texture and
     * releases the input.
     */
    private Texture applyMatrixWarp(Texture texture, int w, int h) {
        if (drawFilter == null) {
            drawFilter = new ShowFilter2();
        }
        Texture tex = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(tex);
        drawFilter.draw(texture.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        frameRenderer.unbind();
        texture.release();
        return tex;
    }

    private Texture applyBodyWarp(Texture texture, int w, int h) {
        Texture result = texture;
        if (bodyData == null) {
            return result;
        }
        // Each manual slim with strength adds one pass over its rect and brush size, signed by
        // slimOpposite.
        for (SlimState slim : bodyData.getManualSlims()) {
            if (!slim.hasStrength()) {
                continue;
            }
            if (warpFilter == null) {
                warpFilter = new SlimLegsFilter(true);
            }
            Texture tex = frameRenderer.obtainCopy(result);
            frameRenderer.bindTarget(tex);
            warpFilter.setRegion(w, h, slim.getRect(), slim.getBrushSize(),
                    (slimOpposite ? -1 : 1) * slim.getStrength());
            warpFilter.draw(result.getId());
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        return result;
    }

    private Texture applyPointWarp(Texture texture, int w, int h) {
        Texture result = texture;
        if (bodyData == null) {
            return result;
        }
        // Each edited manual stretch adds one pass using its top and bottom margins and intensity.
        for (StretchItem stretch : bodyData.getManualStretches()) {
            if (!stretch.isEdited()) {
                continue;
            }
            if (shrinkFilter == null) {
                shrinkFilter = new StretchManualRenderer();
            }
            Texture tex = frameRenderer.obtainCopy(result);
            frameRenderer.bindTarget(tex);
            shrinkFilter.draw(result.getId(), stretch.getTopMargin(), stretch.getBottomMargin(), stretch.getIntensity());
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        return result;
    }

    public void setBodyData(BodyData data) {
        // The copy is taken on the calling thread; editMatrices is updated right away on this
        // thread, while bodyData is swapped inside a render-thread task.
        BodyData temp = data.copy();
        updateMatrices(temp);
        postToRenderThread(() -> bodyData = temp);
        postFaceUpdate();
    }

    /**
     * Brings editMatrices in line with the data's matrices by position and calls updateTexCoords
     * only if anything changed.
     */
    public void updateMatrices(BodyData data) {
        List<EditMatrix> matrices = new ArrayList<>();
        LengthenRecord lengthen = data.getLengthenRecord();
        if (lengthen != null && lengthen.getEditMatrix() != null) {
            matrices.add(lengthen.getEditMatrix());
        }
        List<StretchItem> stretchItems = data.getManualStretches();
        for (StretchItem stretch : stretchItems) {
            if (stretch.getEditMatrix() != null) {
                matrices.add(stretch.getEditMatrix());
            }
        }
        boolean dirty = false;
        int index = 0;
        for (EditMatrix mNew : matrices) {
            if (index < editMatrices.size()) {
                EditMatrix mOld = editMatrices.get(index);
                // A differing matrix is inserted ahead of the old one, not swapped for it; stale
                // entries end up past the new list's end and are trimmed below. Old [A, B] with
                // new [A, C] becomes [A, C, B], then [A, C].
                if (!Objects.equals(mOld, mNew)) {
                    editMatrices.add(index, mNew);
                    dirty = true;
                }
            } else {
                editMatrices.add(index, mNew);
                dirty = true;
            }
            index++;
        }
        if (matrices.size() < editMatrices.size()) {
            removeMatrixAt(matrices.size());
            dirty = true;
        }
        if (dirty) {
            updateTexCoords(false);
        }
    }

    @Override
    public void onFrameUpdate() {
        try {
            // Without a preview surface nothing is drawn; any throwable is reported, an error
            // toast is shown and the host is finished, which needs getContext() to be an Activity
            // for the casts.
            if (previewSurface == null) {
                return;
            }
            ensureSourceTex();
            Texture resTex;
            // When input is disabled the unedited frame is shown.
            if (!inputEnabled) {
                resTex = primaryFrame.retain();
            } else {
                resTex = buildResult();
            }
            setFrame(resTex);
            resTex.release();
        } catch (Throwable throwable) {
            Assertions.reportThrowable(throwable);
            ToastUtil.showText(((Activity) getContext()).getString(R.string.connection_error_msg));
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onReleaseResources() {
        // Only filters are released, each nulled so the lazy checks recreate it; primaryFrame is
        // not released here.
        if (shrinkFilter != null) {
            shrinkFilter.release();
            shrinkFilter = null;
        }
        if (blendFilter != null) {
            blendFilter.release();
            blendFilter = null;
        }
        if (stretchFilter != null) {
            stretchFilter.release();
            stretchFilter = null;
        }
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (curveFilter != null) {
            curveFilter.release();
            curveFilter = null;
        }
        if (drawFilter != null) {
            drawFilter.release();
            drawFilter = null;
        }
        if (slimFilter != null) {
            slimFilter.release();
            slimFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        // Makes sure primaryFrame exists before the stored listener receives it in a render-thread
        // task.
        ensureBaseTex();
        if (texInitListener != null) {
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    @Override
    public void setInputLocked(boolean value) {
        super.setInputLocked(value);
        // Texture coordinates are recomputed after super has changed the locked state.
        updateTexCoords(false);
    }

    public float[] getBodyInfo() {
        return bodyInfo;
    }

    /**
     * 获取整个矩阵编辑图经过平移、缩放、旋转等变换构成的矩形
     */
    public RectF getMatrixTransformRect() {
        // Starts from the content rect at the view offset and maps it through each matrix in list
        // order; with no matrices the rect is returned unchanged.
        RectF rectF = new RectF(offsetX, offsetY, offsetX + contentWidth, offsetY + contentHeight);
        if (editMatrices != null) {
            for (EditMatrix editMatrix : editMatrices) {
                editMatrix.getMatrix().mapRect(rectF);
            }
        }
        return rectF;
    }

    @Override
    protected void transformPoints(float[] pointValues) {
        // Points are mapped only while input is enabled; otherwise they stay as given.
        if (editMatrices != null && inputEnabled) {
            for (EditMatrix editMatrix : editMatrices) {
                editMatrix.getMatrix().mapPoints(pointValues);
            }
        }
    }

    public void setBodyInfo(float[] bodyInfo) {
        // Assigned inside a render-thread task, so a frame in progress keeps the old value.
        postToRenderThread(() -> this.bodyInfo = bodyInfo);
        postFaceUpdate();
    }

    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        if (primaryFrame != null && listener != null) {
            texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    public void setSlimOpposite(boolean slimOpposite) {
        // Assigned directly on the calling thread with no postFaceUpdate; it takes effect the next
        // time the body stage runs.
        this.slimOpposite = slimOpposite;
    }

    public void setStretchIndex(int index) {
        postToRenderThread(() -> stretchIndex = index);
        postFaceUpdate();
    }

    public boolean fetchBodyPoints(int index, float[] out) {
        // Fails for empty info or an index outside 0 to count minus 1; otherwise copies that
        // body's 34 floats, e.g. index 2 reads elements 69 to 102.
        if (isBodyInfoEmpty() || index < 0 || index >= bodyInfo[0]) {
            return false;
        }
        Assertions.assertTrue(out.length >= 34);
        System.arraycopy(bodyInfo, 1 + index * 34, out, 0, 34);
        return true;
    }

    public float[] getTransformedPoints(int id) {
        // Maps the values through every matrix except the one whose id matches, in list order,
        // leaving out that matrix's own effect.
        float[] backup = getCurTransformPointValues();
        if (editMatrices != null) {
            for (EditMatrix editMatrix : editMatrices) {
                if (id == editMatrix.getId()) {
                    continue;
                }
                editMatrix.getMatrix().mapPoints(backup);
            }
        }
        return backup;
    }

    public void ensureSourceTex() {
        // Builds primaryFrame from the current edit-history bitmap only when it is absent.
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
    }

    @Override
    public void processWithCallback(OnFinishListener callback) {
        saveResult(callback);
    }

    public void ensureBaseTex() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
    }
}
