/*
 * Draws a single point that follows the finger. moveTo only replaces the stored position, so only
 * the last position is drawn.
 */
package com.welnolix.perfectme.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A dot at the last touch point. */
public class PointAction extends DoodleAction {
    private float x;
    private float y;
    /**
     * The stroke width stays at its default, so drawPoint draws a hairline-sized dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointAction(float x, float y, int color, int type) {
        super(color, type);
        this.x = x;
        this.y = y;
    }

    @Override
    public void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawPoint(x, y, paint);
    }
}
