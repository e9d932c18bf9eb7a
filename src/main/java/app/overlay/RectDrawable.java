/*
 * Draws a filled square marker, 5 dp from its centre to each side, on every point of the base
 * class's screenPoints, as set by bind.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util7.DensityUtil;

public class RectDrawable extends OverlayDrawable {
    private final RectF rect = new RectF();
    private final Paint paint2 = new Paint();

    {
        paint2.setColor(Color.parseColor("#5272FD"));
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < screenPoints.length / 2; i++) {
            // Example: a point at (100,50) gives a square from 100-d to 100+d across and 50-d to
            // 50+d down, with d the pixel size of 5 dp.
            rect.set(screenPoints[i * 2] - DensityUtil.dpToPx(5), screenPoints[(i * 2) + 1] - DensityUtil.dpToPx(5),
                    screenPoints[i * 2] + DensityUtil.dpToPx(5), screenPoints[(i * 2) + 1] + DensityUtil.dpToPx(5));
            canvas.drawRect(rect, paint2);
        }
    }
}
