/*
 * An axis-aligned rectangle stored as its top-left corner plus width and height. scale and
 * transform return new rectangles and keep the rotation.
 */
package app.shape2;

import android.graphics.Canvas;
import android.graphics.RectF;

public class RectShape extends Shape {

    public float left;
    public float top;
    public float width;
    public float height;

    public RectShape(float left, float top, float width, float height, float rotation) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        setRotation(rotation);
    }

    @Override
    public void drawFill(Canvas canvas) {
        canvas.drawRect(left, top, left + width, top + height, fillPaint);
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawRect(left, top, left + width, top + height, strokePaint);
    }

    @Override
    public RectF getBounds() {
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public Shape scale(float sx, float sy) {
        return new RectShape(left * sx, top * sy, width * sx, height * sy, getRotation());
    }

    @Override
    public Shape transform(float sx, float sy, float tx, float ty) {
        // The size is only scaled, not shifted: left 10, top 20, width 30, height 40 with factor 2
        // and offset 5 give left 25, top 45, width 60, height 80.
        return new RectShape(left * sx + tx, top * sy + ty, width * sx, height * sy, getRotation());
    }

    @Override
    public boolean contains(float x, float y) {
        // The edges are strict, so points on the border count as outside.
        return x > left && x < left + width && y > top && y < top + height;
    }
}
