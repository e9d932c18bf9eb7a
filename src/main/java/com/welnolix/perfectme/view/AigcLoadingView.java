/*
 * A 1200 ms linear loop moves phase from 0 to 3. On each frame, onDraw brightens and enlarges the
 * dot nearest to phase. start, reset and showFailed only switch the animator and the failed flag.
 */
package com.welnolix.perfectme.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * Waiting animation for AI (cloud) tasks: three dots that pulse in turn while the task runs; on
 * failure the dots stop and stay dim.
 */
public class AigcLoadingView extends View {

    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    private boolean failed;

    public AigcLoadingView(Context context) {
        this(context, null);
    }

    public AigcLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** Starts (or restarts) the waiting animation. */
    public void start() {
        failed = false;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, DOTS);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // The animator is built only once, and a running animator is left alone, so repeated start
        // calls don't jump back to the first dot.
        if (!animator.isStarted()) animator.start();
    }

    public void showProgress() {
        start();
    }

    /** Stops the animation and clears the failed state. */
    public void reset() {
        failed = false;
        // Cancelling keeps the last phase, so after reset the dots stay frozen in that pattern
        // until start is called.
        if (animator != null) animator.cancel();
        invalidate();
    }

    public void showFailed() {
        failed = true;
        if (animator != null) animator.cancel();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching again doesn't resume the loop; start has to be called again.
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            // Dot i is centred at phase i + 0.5, and the distance wraps round the three dots. At
            // phase 1.5 only dot 1 is fully lit. At phase 0, dots 0 and 2 are each half lit, so
            // the loop restarts without a jump.
            float d = Math.abs(phase - i - 0.5f);
            float lit = failed ? 0f : Math.max(0f, 1f - Math.min(d, DOTS - d));
            // Alpha runs from 90 to 255 and the radius grows by up to 30%, so a fully lit dot is
            // at most 0.65 of its slot wide.
            paint.setAlpha((int) (90 + 165 * lit));
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius * (1f + 0.3f * lit), paint);
        }
    }
}
