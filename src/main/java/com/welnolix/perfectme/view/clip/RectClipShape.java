/*
 * Axis-aligned rectangle kept as a top-left corner plus width and height. Every method derives the
 * right and bottom edges as x+width and y+height, and the scale methods return new rectangles
 * rather than changing this one.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.RectF;

public class RectClipShape extends BaseClipShape{
    //左上角顶点坐标，左上角为原点
    public float x;
    public float y;
    public float width;
    public float height;

    public RectClipShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void clip(Canvas canvas) {
        canvas.drawRect(x, y, x+width, y+height, paint);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawRect(x, y, x+width, y+height, paintLine);
    }

    @Override
    public boolean isPointInside(float x, float y) {
        // Strict comparisons leave points on the edges outside.
        return x > this.x && x < this.x + width && y > this.y && y < this.y + height;
    }

    @Override
    public BaseClipShape getScaleShape(float sx, float sy) {
        return new RectClipShape(x*sx, y*sy, width*sx, height*sy);
    }

    @Override
    public BaseClipShape getScaleOffsetShape(float scaleX, float scaleY, float offsetX, float offsetY) {
        // The corner is scaled then shifted, but the size is only scaled: (10, 20, 30, 40) with
        // scales 2, 0.5 and offsets 5, 5 becomes corner (25, 15) and size 60 by 20.
        return new RectClipShape(x*scaleX + offsetX, y*scaleY + offsetY, width*scaleX, height*scaleY);
    }

    @Override
    public RectF getRect() {
        return new RectF(x, y, x+width, y+height);
    }
}
