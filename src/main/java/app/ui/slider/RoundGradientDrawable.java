/*
 * A drawable that fills its bounds with a left-to-right gradient in a rounded rectangle. The
 * corner radius is half the height, which gives fully rounded ends. Nothing is drawn while colors
 * is null.
 */
package app.ui.slider;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundGradientDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors;
    private LinearGradient gradient;
    private RectF bounds;

    public void setColors(int[] colors) {
        this.colors = colors;
        // Clearing the cached gradient makes the next draw rebuild it and re-read the bounds.
        gradient = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors == null) return;
        if (gradient == null) {
            bounds = new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
            // Null positions spread the colors evenly, and LinearGradient needs at least two
            // colors. The rect and gradient are kept until setColors runs again, so later bounds
            // changes are not picked up.
            gradient = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, colors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        float r = bounds.height() / 2f;
        canvas.drawRoundRect(bounds, r, r, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
