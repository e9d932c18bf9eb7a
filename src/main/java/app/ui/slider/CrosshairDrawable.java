/*
 * A drawable that draws a fixed-size icon centered on a point set with setPosition. Alpha, color
 * filter and opacity pass straight through to the icon.
 */
package app.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import app.util7.DensityUtil;

public class CrosshairDrawable extends Drawable {
    /**
     * 40dp, converted to pixels once when the class loads.
     */
    private static final int iconSize = DensityUtil.dpToPx(40f);
    private final Drawable icon;
    private final PointF position = new PointF();

    public CrosshairDrawable(Context context) {
        this.icon = AppCompatResources.getDrawable(context, 2131230818);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are recomputed on every draw from the current position, half the icon size on
        // each side, then cast to int.
        icon.setBounds((int) (position.x - iconSize / 2f), (int) (position.y - iconSize / 2f),
                (int) (position.x + iconSize / 2f), (int) (position.y + iconSize / 2f));
        icon.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return icon.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        icon.setColorFilter(cf);
    }
}
