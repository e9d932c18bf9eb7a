package com.welnolix.perfectme.bean;

import android.graphics.PointF;

/**
 * One undo/redo step of the adjust tool: the mesh vertices and transform, and the adjust circle
 * (centre, radius, weight). result marks the state after a change (false: the state before it);
 * freeze is whether a freeze mask was on. useful is false for a pending step that adds nothing.
 */
public class AdjustHistoryBean {
    private final float[] verts;
    private final float radius;
    private final PointF location;
    private final float weight;
    private final float scale;
    private final float offsetX;
    private final float offsetY;
    private final boolean result;
    private final boolean freeze;
    /**
     * The only field that can change after construction; it starts true.
     */
    private boolean useful = true;

    public AdjustHistoryBean(float[] verts, float radius, PointF location, float weight, float scale,
                             float offsetX, float offsetY, boolean result, boolean freeze) {
        // The arrays and the point are stored as given, not copied; changing them afterwards
        // changes this saved step.
        this.verts = verts;
        this.radius = radius;
        this.location = location;
        this.weight = weight;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.result = result;
        this.freeze = freeze;
    }

    /**
     * Returns the stored array itself, so writing into it alters the step for undo and redo too.
     */
    public float[] getVerts() {
        return verts;
    }

    public float getRadius() {
        return radius;
    }

    public PointF getLocation() {
        return location;
    }

    public float getWeight() {
        return weight;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isUseful() {
        return useful;
    }

    public void setUseful(boolean useful) {
        this.useful = useful;
    }
}
