/*
 * Circle clip shape. It keeps a centre and radius, precomputes its square bounding box, and fills
 * or outlines the circle on a canvas. It tests points by squared distance and returns scaled or
 * shifted copies that carry the same rotation.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.RectF;

public class CircleShape extends ClipShape {

    public float centerX, centerY;
    public float radius;

    public RectF bounds;

    public CircleShape(float x, float y, float r, float rotation) {
        super();
        this.centerX = x;
        this.centerY = y;
        this.radius = r;
        setRotation(rotation);

        // The bounds are computed once here, so later writes to the public centre or radius fields
        // do not update them.
        bounds = new RectF(x - r, y - r, x + r, y + r);
    }

    @Override
    public void applyClip(Canvas canvas) {
        canvas.clipRect(bounds);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }

    @Override
    public boolean contains(float x, float y) {
        // Comparing squared distances avoids a square root, and a point exactly on the edge counts
        // as outside.
        return (centerX - x) * (centerX - x) + (centerY - y) * (centerY - y)
                < radius * radius;
    }

    @Override
    public ClipShape scale(float xOffset, float yOffset) {
        return new CircleShape(centerX * xOffset, centerY * yOffset, radius * xOffset, getRotation());
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public ClipShape scaleAndTranslate(float xOffset, float yOffset, float xScale, float yScale) {
        return new CircleShape(centerX * xOffset + xScale, centerY * yOffset + yScale, radius * xOffset, getRotation());
    }
}
