/*
 * Records a stroke as one Path. The constructor starts it at the touch point, moveTo extends it by
 * straight segments, and draw strokes it with round caps and joins.
 */
package com.welnolix.perfectme.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** A free-hand line of the given width and colour. */
public class PathAction extends DoodleAction {
    protected final Path path = new Path();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathAction(float x, float y, int size, int color, int type) {
        super(color, type);
        path.moveTo(x, y);
        // This zero-length segment lets a single tap draw a round dot as wide as the stroke.
        path.lineTo(x, y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void moveTo(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // The colour is set on every draw because the public color field can change after
        // construction.
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
