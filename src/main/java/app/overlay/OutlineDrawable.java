/*
 * Strokes the outline of the bound layer's quad, drawing a blurred translucent pass first and a
 * white stroke over it so the line reads as having a soft shadow on any background. The corner
 * coordinates come from the base class's points, filled by bind.
 */
package app.overlay;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.util7.DensityUtil;

public class OutlineDrawable extends OverlayDrawable {

    /**
     * Corners 0,1,3,2 in turn, so the closed path runs around the edges instead of across a
     * diagonal when corners are stored row by row.
     */
    private static final int[] VERTEX_ORDER = {0, 1, 3, 2};
    private final Path path = new Path();
    /**
     * The base class's paint already exists here because the superclass constructor runs before
     * this field initializer.
     */
    private final Paint strokePaint = new Paint(paint);
    private final Paint glowPaint;

    {
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(3f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        glowPaint = new Paint(strokePaint);
        glowPaint.setAntiAlias(true);
        glowPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.parseColor("#80000000"));
    }

    @Override
    public void draw(Canvas canvas) {
        if (points != null && points.length >= 2) {
            path.reset();
            path.moveTo(points[0], points[1]);
            // The first lineTo goes back to corner 0, a zero-length segment, then on to 1, 3 and
            // 2; close() adds the final edge.
            for (int i = 0; i < points.length / 2; i++) {
                path.lineTo(points[VERTEX_ORDER[i] * 2], points[VERTEX_ORDER[i] * 2 + 1]);
            }
            path.close();
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, strokePaint);
        }
    }
}
