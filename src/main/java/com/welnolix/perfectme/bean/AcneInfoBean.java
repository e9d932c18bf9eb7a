package com.welnolix.perfectme.bean;

import android.graphics.RectF;

/**
 * Acne mask of one face: the saved crop's path and the crop rect in uv coordinates (0..1, y up).
 */
public class AcneInfoBean {
    private String path;
    private RectF faceRect;

    /**
     * Keeps the given rect itself, not a copy; later changes to that rect show here.
     */
    public AcneInfoBean(String path, RectF faceRect) {
        this.path = path;
        this.faceRect = faceRect;
    }

    /** Copies the rect, so the copy's rect is its own. */
    public AcneInfoBean(AcneInfoBean other) {
        this.path = other.path;
        // A null rect stays null rather than failing.
        this.faceRect = other.faceRect != null ? new RectF(other.faceRect) : null;
    }

    public String getPath() {
        return path;
    }

    public RectF getFaceRect() {
        return faceRect;
    }
}
