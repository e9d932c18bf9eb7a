/*
 * Holds one drawable path plus the width, blur, eraser and fill-style settings that StrokeCanvas
 * reads when painting it. moveTo must come first, because it sets the last point that each quadTo
 * builds on.
 */
package app.drawing2;

import android.graphics.Paint;
import android.graphics.Path;

public class Stroke {

    private Path path;
    /**
     * Last point added, used as the start of the next curve segment.
     */
    private float lastX;
    private float lastY;
    public float strokeWidth;
    public float blurFactor;
    public boolean eraser;
    public boolean finished;
    public Paint.Style style;

    public Stroke(float strokeWidth, float blurFactor, boolean eraser) {

        this.blurFactor = blurFactor;
        this.path = new Path();
        this.strokeWidth = strokeWidth;
        this.eraser = eraser;
        this.finished = false;
        this.style = Paint.Style.STROKE;
    }

    /**
     * Leaves strokeWidth and blurFactor at 0, so StrokeCanvas applies no blur; the shown code uses
     * it for full-canvas FILL rectangles.
     */
    public Stroke(boolean eraser, Paint.Style style) {
        this.path = new Path();
        this.eraser = eraser;
        this.finished = false;
        this.style = style;
    }

    public Path getPath() {
        return path;
    }

    public void quadTo(float x, float y) {
        // The control point is the midpoint between the previous and new points. For example, last
        // (0,0) and new (10,20) gives control (5,10) and end (10,20).
        path.quadTo(lastX + (x - lastX) / 2, lastY + (y - lastY) / 2, x, y);
        lastX = x;
        lastY = y;
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

}
