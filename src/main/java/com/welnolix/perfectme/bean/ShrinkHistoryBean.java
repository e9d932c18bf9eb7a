package com.welnolix.perfectme.bean;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.gl4.Texture;

/**
 * One undo/redo step of the shrink screen: the circle (center, radius), the view zoom and matrix,
 * the two seek bar values and the texture that holds the picture at that step.
 */
public class ShrinkHistoryBean {
    /**
     * Only the matrix is copied. The center PointF and the texture are kept as passed, so later
     * changes to either also show in this step.
     */
    private final PointF center;
    private final float radius;
    private final float scale;
    private final Matrix matrix;
    private final float progressHeight;
    private final float progressScale;
    private final Texture textureId;

    public ShrinkHistoryBean(PointF center, float radius, float scale, Matrix matrix,
                             float progressHeight, float progressScale, Texture textureId) {
        this.center = center;
        this.radius = radius;
        this.scale = scale;
        // A copy, since the view keeps changing its own matrix.
        this.matrix = new Matrix(matrix);
        this.progressHeight = progressHeight;
        this.progressScale = progressScale;
        this.textureId = textureId;
    }

    public PointF getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns this step's own matrix copy. A caller that changes it changes the stored step, so
     * copy it first when a separate matrix is needed.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public float getProgressHeight() {
        return progressHeight;
    }

    public float getProgressScale() {
        return progressScale;
    }

    public Texture getTextureId() {
        return textureId;
    }
}
