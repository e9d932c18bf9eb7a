/*
 * Base for the clip shapes. Each subclass draws itself with the two shared paints, reports its
 * bounds and hit tests, and returns new transformed copies instead of changing itself. The copies
 * pass along the stored rotation, which this class only holds.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 用于作为抠图形状的抽象类
 */
public abstract class ClipShape {

    protected Paint fillPaint;
    protected Paint strokePaint;
    private float rotation;

    public ClipShape() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(128, 255, 0, 0));
        // The outline is half-transparent red and 10 pixels wide, drawn centred on the shape's
        // edge.
        strokePaint.setStrokeWidth(10);
    }

    public abstract ClipShape scale(float xOffset, float yOffset);
    public abstract ClipShape scaleAndTranslate(float xOffset, float yOffset, float xScale, float yScale);

    public abstract void applyClip(Canvas canvas);

    public abstract RectF getBounds();

    public abstract void drawStroke(Canvas canvas);

    public abstract boolean contains(float x, float y);

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
