/*
 * A circle shape with a center and radius; its bounding square is computed once in the constructor
 * from those values.
 */
package app.shape2;

import android.graphics.Canvas;
import android.graphics.RectF;

public class CircleShape extends Shape {

    public float centerX;
    public float centerY;
    public float radius;

    public RectF bounds;

    public CircleShape(float centerX, float centerY, float radius, float rotation) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        setRotation(rotation);

        bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    public void drawFill(Canvas canvas) {
        // Clips the canvas to the bounds while drawing; the clip is restored afterwards.
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public Shape transform(float sx, float sy, float tx, float ty) {
        // Only sx scales the radius, so a non-uniform scale still gives a circle: center (10,10)
        // and radius 5 with sx=2, sy=3, tx=1, ty=0 give center (21,30) and radius 10.
        return new CircleShape(this.centerX * sx + tx, this.centerY * sy + ty, this.radius * sx, getRotation());
    }

    @Override
    public Shape scale(float sx, float sy) {
        return new CircleShape(this.centerX * sx, this.centerY * sy, this.radius * sx, getRotation());
    }

    @Override
    public boolean contains(float x, float y) {
        // Squared distances avoid a square root. The test is strict, so with center (0,0) and
        // radius 2 the point (2,0) gives 4 < 4, which is false.
        return (centerX - x) * (centerX - x) +
                (centerY - y) * (centerY - y) <
                radius * radius;
    }
}
