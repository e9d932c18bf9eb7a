package com.welnolix.perfectme.portrait;

import android.graphics.Bitmap;

import com.welnolix.video.bean.PortraitBean;

/**
 * Detection results of the photo being edited, shared by the effect screen and its renderers:
 * face landmarks (mask), body landmarks (segment data), the portrait segmentation and the bitmap
 * they were detected on. Each float array starts with its count of found faces or bodies.
 */
public class PortraitCache {

    /**
     * One instance serves the whole process; release drops the references it holds.
     */
    private static final PortraitCache INSTANCE = new PortraitCache();

    private float[] mask;
    private float[] segmentData;
    private PortraitBean portrait;
    private Bitmap bitmap;

    public static PortraitCache getInstance() {
        return INSTANCE;
    }

    public float[] getMask() {
        return mask;
    }

    public void setMask(float[] mask) {
        this.mask = mask;
    }

    public float[] getSegmentData() {
        return segmentData;
    }

    public void setSegmentData(float[] segmentData) {
        this.segmentData = segmentData;
    }

    public PortraitBean getPortrait() {
        return portrait;
    }

    public void setPortrait(PortraitBean portrait) {
        this.portrait = portrait;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** True when the face detection found at least one face. */
    public boolean isDetecting() {
        // The first float is the face count, so [2, ...] gives true; null or empty gives false.
        return mask != null && mask.length > 0 && mask[0] > 0;
    }

    public void release() {
        mask = null;
        segmentData = null;
        portrait = null;
        bitmap = null;
    }
}
