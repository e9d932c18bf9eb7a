/*
 * Represents a circle by centre and radius. clip fills it with the base class's white paint and
 * drawFrame strokes it with the translucent red line paint. The scale methods return new circles
 * and leave this one unchanged.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.RectF;

public class CircleClipShape extends BaseClipShape {
    public float x;
    public float y;
    public float radius;

    public CircleClipShape(float x, float y, float radius) {
        super();
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public void clip(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paintLine);
    }

    @Override
    public boolean isPointInside(float x, float y) {
        // Compares squared distance with squared radius to avoid a square root; the strict test
        // counts points on the edge as outside.
        return (this.x - x)*(this.x - x) + (this.y - y)*(this.y - y) < radius * radius;
    }

    @Override
    public BaseClipShape getScaleShape(float sx, float sy) {
        // Only sx scales the radius, so x=10, y=20, radius=5 with sx=2, sy=3 gives centre (20, 60)
        // and radius 10.
        return new CircleClipShape(x * sx, y * sy, radius * sx);
    }

    @Override
    public BaseClipShape getScaleOffsetShape(float scaleX, float scaleY, float offsetX, float offsetY) {
        return new CircleClipShape(x*scaleX + offsetX, y*scaleY + offsetY, radius*scaleX);
    }

    @Override
    public RectF getRect() {
        return new RectF(x-radius, y-radius, x+radius, y+radius);
    }
}
