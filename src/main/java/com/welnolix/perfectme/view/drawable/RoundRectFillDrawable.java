/*
 * Fills its bounds with a rounded rectangle in one colour; setColor and setRadius store the value
 * and ask for a redraw.
 */
package com.welnolix.perfectme.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with one color, e.g. the thumbnail of a custom hair color.
 */
public class RoundRectFillDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int radius;

    public void setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are copied on every draw, so a new setBounds needs no extra call; radius 0 gives
        // square corners.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // setColor also sets the alpha from the colour, so call setAlpha after setColor to keep a
        // lower alpha.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
