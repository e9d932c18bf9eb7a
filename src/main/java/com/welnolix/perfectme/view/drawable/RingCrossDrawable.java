/*
 * Draws a stroked rounded rectangle over its bounds with a small plus sign at the centre.
 * setRadius, setSelected and flashStroke each store a value and call invalidateSelf, and every
 * draw rebuilds the paint's colour and alpha from the two flags.
 */
package com.welnolix.perfectme.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The frame drawn around a detected face: a rounded-rect stroke with a small cross at its centre.
 * Selected frames are drawn solid; flashStroke(true) draws the highlighted (chosen) colour.
 */
public class RingCrossDrawable extends Drawable {

    /**
     * One paint strokes both the frame and the cross, so they always share colour, alpha and the 4
     * px width.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int radius;
    private boolean selected;
    private boolean flash;

    public RingCrossDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidateSelf();
    }

    public void flashStroke(boolean flash) {
        this.flash = flash;
        invalidateSelf();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        rect.set(b);
        // Colour is set before alpha because setColor also replaces the alpha with the colour's
        // own; alpha then depends only on selected, so a value given to setAlpha lasts until the
        // next draw.
        paint.setColor(flash ? Color.parseColor("#FF4F7C") : Color.WHITE);
        paint.setAlpha(selected ? 255 : 128);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float cx = rect.centerX();
        float cy = rect.centerY();
        // The cross arms scale with the shorter side, e.g. bounds of 200 by 120 give arm 120 *
        // 0.05 = 6, so each stroke of the cross is 12 px long.
        float arm = Math.min(rect.width(), rect.height()) * 0.05f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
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
