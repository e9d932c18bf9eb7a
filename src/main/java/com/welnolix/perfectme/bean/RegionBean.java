package com.welnolix.perfectme.bean;

import android.graphics.Region;
import android.graphics.RectF;

/**
 * A face's tap area on a touch view: its rect and hit region in view coordinates, and the zoom
 * used to focus on it.
 */
public class RegionBean {
    /**
     * All fields are null or 0 until set; callers fill them after construction.
     */
    private RectF rectF;
    private Region region;
    private float scale;

    /**
     * The getters return the held objects, so editing them changes this bean.
     */
    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
