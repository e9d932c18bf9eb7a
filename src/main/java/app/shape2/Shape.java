/*
 * Base for drawable shapes. It holds a fill paint, a stroke paint and a rotation angle, and
 * subclasses draw with those paints.
 */
package app.shape2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class Shape {

    /**
     * Opaque white, drawn with Paint.Style.FILL_AND_STROKE.
     */
    protected Paint fillPaint;
    /**
     * A half-transparent red outline (alpha 128) with a stroke width of 10.
     */
    protected Paint strokePaint;

    private float rotation;

    public Shape() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(128, 255, 0, 0));
        strokePaint.setStrokeWidth(10);
    }

    public abstract void drawFill(Canvas canvas);

    public abstract void drawStroke(Canvas canvas);

    public abstract RectF getBounds();

    public abstract boolean contains(float x, float y);

    public abstract Shape scale(float sx, float sy);

    public abstract Shape transform(float sx, float sy, float tx, float ty);

    /**
     * The angle is only stored here; the subclasses pass it on to the copies they make in scale
     * and transform.
     */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
