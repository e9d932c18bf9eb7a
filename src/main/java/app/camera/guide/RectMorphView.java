/*
 * Paints a dark background with a white rectangle that morphs between two rectangles, reporting
 * each frame and the end to a listener. setRects stores a pair and a duration without animating.
 * start later plays that pair, or finishes at once if either rectangle is missing, while
 * animateRects plays a new pair right away. Each run cancels the previous animator first, so only
 * one runs at a time.
 */
package app.camera.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 播放Rect之间的动画
 */
public class RectMorphView extends View {
    /**
     * One instance is reused for every frame and handed to onUpdate, so a listener that keeps the
     * reference sees later frames overwrite it.
     */
    private final Rect currentRect = new Rect();
    private Rect startRect;
    private Rect endRect;
    private Paint paint;
    private ValueAnimator animator;

    private long durationMs;
    public RectMorphView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
    }

    public void setRects(Rect startRect, Rect endRect, long durationMs) {
        this.startRect = startRect;
        this.endRect = endRect;
        this.currentRect.set(startRect);
        // Negative durations become 0, because ValueAnimator throws on a negative duration.
        // animateRects passes its own duration through unchanged.
        this.durationMs = Math.max(0, durationMs);
    }

    public void animateRects(Rect startRect, Rect endRect, long durationMs, RectMorphListener listener) {
        this.startRect = startRect;
        this.endRect = endRect;
        runAnimator(durationMs, listener);
    }

    public void start(RectMorphListener listener) {
        if (startRect != null && endRect != null) {
            animateRects(startRect, endRect, durationMs, listener);
        } else {
            // With nothing to morph, the listener still gets onFinish so the caller can continue.
            // listener must be non-null here, unlike in runAnimator.
            listener.onFinish();
        }
    }

    private void runAnimator(long durationMs, RectMorphListener listener) {
        cancelAnimator();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Only the vertical center and height are interpolated, and left and right stay at
            // startRect's values. Example: start top 0 / bottom 100 and end top 200 / bottom 260
            // at value 0.5 give centerY 140 and height 80, so top is 100 and bottom 180. Computing
            // bottom from top keeps the height exact despite rounding.
            int centerY = (int) (startRect.centerY() + (endRect.centerY() - startRect.centerY()) * value);
            int height = (int) (startRect.height() + (endRect.height() - startRect.height()) * value);
            currentRect.left = startRect.left;
            currentRect.right = startRect.right;
            currentRect.top = (int) (centerY - height * 0.5f);
            currentRect.bottom = currentRect.top + height;
            invalidate();
            if (listener != null){
                listener.onUpdate(currentRect);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also ends in onAnimationEnd. A run cut short by a new run
                // or by detaching therefore still reports onFinish before its listeners are
                // dropped.
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                if (listener != null){
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null){
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything outside the rectangle is repainted dark grey on each frame.
        canvas.drawColor(0xff1d1d1d);
        canvas.drawRect(currentRect, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any running morph so it no longer invalidates a view that has left the window.
        try {
            cancelAnimator();
        }catch (NullPointerException e){

        }
        super.onDetachedFromWindow();
    }

    public interface RectMorphListener {
        void onUpdate(Rect rect);
        void onFinish();
    }

}
