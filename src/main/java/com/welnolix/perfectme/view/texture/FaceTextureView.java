/*
 * Supplies face-geometry state to subclasses that draw per-face effects. computeRenderRegion takes
 * one detected face and converts its landmarks and box from detector pixels into the -1..1 range.
 * It then widens and pixel-snaps the box into a quad with matching texture coordinates, and loads
 * eye geometry for that face into a QuadDrawer and a MaskRenderer. Subclasses read the stored
 * arrays and renderers through the getters, and since each call overwrites them, they describe the
 * most recently processed face.
 */
package com.welnolix.perfectme.view.texture;

import app.blur.EyeGeometry;
import app.blur.FaceDetector2;

import app.face3.QuadDrawer;

import app.mask.MaskRenderer;

import app.util6.Assertions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FaceTextureView extends BitmapTextureView {

    private float[] landmark;
    protected float[] faceRectPoints;
    private float[] renderRegionVertexData;
    private float[] renderRegionTextureCoords;
    /**
     * Maps a face index to its EyeGeometry.EyePoints. Entries are added on first request and
     * nothing here removes them, so later landmarks for the same index reuse the first geometry.
     */
    private Map paramCache;
    private QuadDrawer faceMaskFilter;
    private MaskRenderer faceMaskGenerator;

    public FaceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParamCache();
        faceList = new ArrayList<>();
    }

    /**
     * Returns the cached geometry when present; otherwise builds it from the given landmarks, box
     * and frame size and stores it under faceIndex.
     */
    private EyeGeometry.EyePoints getOrCreateParams(int faceIndex, float[] landmarks, float[] faceRect, float width, float height) {
        EyeGeometry.EyePoints cachedParams = getCachedParams(faceIndex);
        if (cachedParams != null) {
            return cachedParams;
        }
        EyeGeometry.EyePoints eyePoints = EyeGeometry.create(landmarks, faceRect, width, height);
        paramCache.put(faceIndex, eyePoints);
        return eyePoints;
    }

    private void initParamCache() {
        this.paramCache = new HashMap();
    }

    private void updateFaceInfo(FaceInfoBean faceInfoBean) {
        int detectW = faceInfoBean.getDetectW();
        int detectH = faceInfoBean.getDetectH();
        float[] normalized = FaceDetector2.normalizeBeanLandmarks(faceInfoBean);
        // Only a 212-value result replaces landmark; any other result keeps the previous array.
        if (normalized != null && normalized.length == 212) {
            this.landmark = normalized;
        }
        // Landmarks and box are normalized with the detector's size rather than the frame's,
        // because their pixel values come from detection.
        normalizeCoords(this.landmark, detectW, detectH);
        // The box array is allocated once and then overwritten in place for each face.
        if (this.faceRectPoints == null) {
            this.faceRectPoints = new float[4];
        }
        this.faceRectPoints[0] = faceInfoBean.getRectF().left;
        this.faceRectPoints[1] = faceInfoBean.getRectF().top;
        this.faceRectPoints[2] = faceInfoBean.getRectF().right;
        this.faceRectPoints[3] = faceInfoBean.getRectF().bottom;
        normalizeCoords(this.faceRectPoints, detectW, detectH);
    }

    @Override
    protected void onReleaseResources() {
        if (faceMaskFilter != null) {
            faceMaskFilter.release();
            this.faceMaskFilter = null;
        }
        if (faceMaskGenerator != null) {
            faceMaskGenerator.release();
            this.faceMaskGenerator = null;
        }
    }

    @Override
    public void processBitmap(Bitmap bitmap, int[] pixels, boolean more) {

    }

    public QuadDrawer getFaceMaskFilter() {
        return faceMaskFilter;
    }

    public MaskRenderer getFaceMaskGenerator() {
        // This branch is reached only when computeRenderRegion has not created a generator yet;
        // the line after the assertion builds one with the same arguments that computeRenderRegion
        // uses.
        if (faceMaskGenerator == null) {
            Assertions.assertTrue(false);
            faceMaskGenerator = new MaskRenderer(frameRenderer, false);
        }
        return faceMaskGenerator;
    }

    @Nullable
    public float[] getFaceRectPoints() {
        return faceRectPoints;
    }

    @Nullable
    public float[] getLandmark() {
        return landmark;
    }

    @Nullable
    public float[] getRenderRegionTextureCoords() {
        return renderRegionTextureCoords;
    }

    @Nullable
    public float[] getRenderRegionVertexData() {
        return renderRegionVertexData;
    }

    /**
     * Returns null for a face index that was never passed to computeRenderRegion.
     */
    protected EyeGeometry.EyePoints getCachedParams(int faceIndex) {
        return (EyeGeometry.EyePoints) paramCache.get(faceIndex);
    }


    // Converts pixel coordinates to the -1..1 range, flipping the y axis.
    protected void normalizeCoords(float[] coords, int width, int height) {
        // Values are read as x, y pairs; for example, with width 1000 and height 800 the point
        // (250, 200) becomes (-0.5, 0.5). A null array is ignored.
        if (coords != null) {
            for (int k = 0; k < coords.length; k += 2) {
                coords[k] = ((coords[k] / width) * 2.0f) - 1.0f;
                coords[k + 1] = (((height - coords[k + 1]) / height) * 2.0f) - 1.0f;
            }
        }
    }

    /**
     * faceIndex is the face index; width and height are the frame's. Widens the face box by a
     * quarter of its width on each side, half its height above and 0.4 below, clamped to -1..1.
     * Height uses abs because the flipped y makes top larger than bottom.
     */
    protected void computeRenderRegion(FaceInfoBean faceInfoBean, int faceIndex, int width, int height) {
        // Example: a normalized box with left -0.2, right 0.2, top 0.3 and bottom -0.3 has a width
        // of 0.4 and an absolute height of 0.6, giving corners (-0.3, 0.6) and (0.3, -0.54).
        updateFaceInfo(faceInfoBean);
        RectF rectF = new RectF(faceRectPoints[0], faceRectPoints[1], faceRectPoints[2], faceRectPoints[3]);
        PointF topLeft = new PointF(Math.max(-1.0f, rectF.left - (Math.abs(rectF.width()) * 0.25f)), Math.min(1.0f, rectF.top + (Math.abs(rectF.height()) * 0.5f)));
        PointF bottomRight = new PointF(Math.min(1.0f, rectF.right + (Math.abs(rectF.width()) * 0.25f)), Math.max(-1.0f, rectF.bottom - (Math.abs(rectF.height()) * 0.4f)));
        // Snap the region corners to whole pixels.
        topLeft.x = (((int) ((topLeft.x / 2.0f) * width)) * 2.0f) / width;
        // The int cast truncates toward zero, so each coordinate moves toward the frame centre by
        // less than one pixel.
        topLeft.y = (((int) ((topLeft.y / 2.0f) * height)) * 2.0f) / height;
        bottomRight.x = (((int) ((bottomRight.x / 2.0f) * width)) * 2.0f) / width;
        bottomRight.y = (((int) ((bottomRight.y / 2.0f) * height)) * 2.0f) / height;
        float left = topLeft.x;
        float top = topLeft.y;
        // The y values are negated again, giving the order top-left, top-right, bottom-left,
        // bottom-right; in the example, y runs from -0.6 to 0.54.
        this.renderRegionVertexData = new float[]{left, -top, bottomRight.x, -top, left, -bottomRight.y, bottomRight.x, -bottomRight.y};
        this.renderRegionTextureCoords = new float[this.renderRegionVertexData.length];
        for (int k = 0; k < this.renderRegionTextureCoords.length; k++) {
            // Maps -1..1 to 0..1; for example, x of -0.3 becomes 0.35 and y of 0.54 becomes 0.77.
            this.renderRegionTextureCoords[k] = (this.renderRegionVertexData[k] + 1.0f) / 2.0f;
        }
        // faceIndex selects the cached geometry, so the landmarks just computed are used only on
        // the first call for that index.
        EyeGeometry.EyePoints eyePoints = getOrCreateParams(faceIndex, this.landmark, this.faceRectPoints, width, height);
        if (this.faceMaskFilter == null) {
            this.faceMaskFilter = new QuadDrawer();
        }
        QuadDrawer maskFilter = this.faceMaskFilter;
        maskFilter.setTexCoords(eyePoints.texCoords);
        maskFilter.setVertices(eyePoints.vertices);
        maskFilter.setIndices(eyePoints.indices);
        if (this.faceMaskGenerator == null) {
            this.faceMaskGenerator = new MaskRenderer(frameRenderer, false);
        }
        this.faceMaskGenerator.setMaskBean(eyePoints);
    }

    /** Redraws every face from its saved values; the listener runs when done. */
    public abstract void redrawAllFaces(OnFinishListener listener, boolean needSave);

    public void setFaceList(List<FaceInfoBean> list) {
        // Replaces the list created in the constructor with the caller's own list object.
        this.faceList = list;
    }

}
