/*
 * A drawable for a round slider marker: a white ring with a text label at a settable center. It
 * draws a larger red disc when highlighted and a smaller gray one otherwise. The label comes from
 * string resources, looked up by a key that must be set before drawing.
 */
package app.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import app.util7.DensityUtil;

public class PointMarker extends Drawable {
    private static final float outerRadius = DensityUtil.dpToPx(36f) / 2f;
    private static final float innerRadius = DensityUtil.dpToPx(26f) / 2f;
    private static final float strokeWidth = DensityUtil.dpToPx(2f);
    private boolean highlighted;
    private final Paint paint;
    private final PointF center;
    private String labelKey;
    private final Context context;

    public PointMarker(Context context, Paint basePaint) {
        this.context = context;
        // The base paint is copied, so the style and color changes made in draw leave the caller's
        // paint untouched.
        paint = new Paint(basePaint);
        center = new PointF();
    }

    public String getLabel() {
        // A switch on a null String throws NullPointerException, so setLabelKey must run before
        // draw. An unknown key falls back to the same string as brightness.
        switch (labelKey) {
            case "brightness":
                return context.getString(2131886792);
            case "contrast":
                return context.getString(2131886793);
            case "hue":
                return context.getString(2131886794);
            case "saturation":
                return context.getString(2131886795);
            case "vibrance":
                return context.getString(2131886798);
            case "temp":
                return context.getString(2131886797);
            case "scope":
                return context.getString(2131886796);
        }
        return context.getString(2131886792);
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void draw(Canvas canvas) {
        // Every step sets style, width and color itself because the one paint is reused and keeps
        // whatever state the last step left.
        if (highlighted) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(center.x, center.y, outerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.WHITE);
            // The stroke is centered on the path, so drawing at the radius minus half the stroke
            // keeps the ring's outer edge on the radius.
            canvas.drawCircle(center.x, center.y, outerRadius - strokeWidth / 2f, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffb3b3b3);
            canvas.drawCircle(center.x, center.y, innerRadius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(center.x, center.y, innerRadius - strokeWidth / 2f, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.dpToPx(16f));
        paint.setColor(Color.parseColor("#ffffff"));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting the mean of top and bottom centers the glyphs vertically on center.y, then
        // moves them up 2 more pixels. Horizontal placement follows the copied paint's text
        // alignment.
        canvas.drawText(getLabel(), center.x, center.y - (fm.top + fm.bottom) / 2f - 2, paint);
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
    }
}
