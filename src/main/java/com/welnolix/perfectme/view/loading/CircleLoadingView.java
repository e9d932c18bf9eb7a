/*
 * Draws a 270-degree white stroked arc that turns once per second while loading, and is hidden
 * whenever it is not loading.
 */
package com.welnolix.perfectme.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * A spinning arc shown while something loads; hidden again when loading stops.
 */
public class CircleLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;
    private boolean loading;

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A round-capped stroke rather than a fill, 4dp wide; for example, 8px at density 2.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        // Starts hidden until startLoading.
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
        setVisibility(VISIBLE);
        // The animator is built once and reused, so repeated starts add no further update
        // listeners.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Linear, so the arc turns at a constant 360 degrees per second, restarting from 0
            // each loop.
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        animator.start();
    }

    public void stopLoading() {
        loading = false;
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the animator stops here; the loading flag and the visibility stay as they were.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke inside the view; for example, an 8px
        // stroke gives a 4px inset on each side.
        float inset = paint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270f, false, paint);
    }
}
