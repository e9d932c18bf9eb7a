/*
 * Fills its bounds with a single-colour rounded rectangle. The colour starts transparent and the
 * radius at 0, so nothing visible is drawn until setColor is called, and corners stay square until
 * setRadius is called.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
    private final Paint paint;
    private final RectF bounds;
    private int color;
    private int radius;

    public RoundRectDrawable() {
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        color = Color.TRANSPARENT;
        paint.setColor(color);
        radius = 0;

        bounds = new RectF();
    }

    /**
     * Paint.setColor also sets the alpha, so this overrides any earlier setAlpha value.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The bounds are copied into the reused RectF on every draw, so the shape follows the
        // latest setBounds.
        bounds.set(getBounds());
        canvas.drawRoundRect(bounds, radius, radius, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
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
