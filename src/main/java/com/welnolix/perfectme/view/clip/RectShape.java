/*
 * Axis-aligned rectangle clip shape stored as left, top, width and height. It draws and hit-tests
 * that box, and its transform methods return new rectangles carrying the same rotation.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.RectF;

public class RectShape extends ClipShape {

    public float left, top;
    public float width, height;

    public RectShape(float left, float top, float width, float height, float rotation) {
        super();
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        setRotation(rotation);
    }

    @Override
    public void applyClip(Canvas canvas) {
        canvas.drawRect(left, top, left + width, top + height, fillPaint);
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawRect(left, top, left + width, top + height, strokePaint);
    }

    @Override
    public ClipShape scale(float xOffset, float yOffset) {
        // Position and size scale by the same factors: left 10 and width 50 with xOffset 2 give
        // left 20 and width 100.
        return new RectShape(left * xOffset,
                top * yOffset,
                width * xOffset,
                height * yOffset,
                getRotation());
    }

    @Override
    public boolean contains(float x, float y) {
        // Edges are excluded, matching the strict tests of the other shapes.
        return x > left && x < left + width &&
                y > top && y < top + height;
    }

    @Override
    public ClipShape scaleAndTranslate(float xOffset, float yOffset, float xScale, float yScale) {
        // Only the corner is shifted; width and height are scaled but not translated.
        return new RectShape(left * xOffset + xScale,
                top * yOffset + yScale,
                width * xOffset,
                height * yOffset,
                getRotation());
    }

    @Override
    public RectF getBounds() {
        return new RectF(left, top, left + width, top + height);
    }
}
