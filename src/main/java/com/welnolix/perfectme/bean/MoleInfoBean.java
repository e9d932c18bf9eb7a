package com.welnolix.perfectme.bean;

import android.graphics.RectF;

/**
 * Mole mask of one face: the crop rect normalized to 0..1 of the detected image and the saved
 * mask's path.
 */
public class MoleInfoBean {
    private RectF rect;
    private String maskPath;

    /**
     * Keeps the given rect itself; later changes to that rect show here.
     */
    public MoleInfoBean(RectF rect, String maskPath) {
        this.rect = rect;
        this.maskPath = maskPath;
    }

    /** Copies the rect, so the copy's rect is its own. */
    public MoleInfoBean(MoleInfoBean other) {
        // A null rect stays null rather than failing.
        this.rect = other.rect != null ? new RectF(other.rect) : null;
        this.maskPath = other.maskPath;
    }

    public String getMaskPath() {
        return maskPath;
    }
}
