/*
 * Erases along a free-hand path by drawing it with the CLEAR transfer mode, reusing PathAction's
 * path and stroke setup.
 */
package com.welnolix.perfectme.doodle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** A free-hand line that clears its layer's pixels. */
public class EraserAction extends PathAction {

    public EraserAction(float x, float y, int size, int type) {
        super(x, y, size, Color.TRANSPARENT, type);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        // No colour is applied, since CLEAR ignores the paint colour.
        canvas.drawPath(path, paint);
    }
}
