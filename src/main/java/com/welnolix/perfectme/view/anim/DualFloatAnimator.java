package com.welnolix.perfectme.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Moves one float property of a view (named by the callback) between a start and an end value:
 * forward runs toward the end, reverse toward the start, each from the value the callback reports.
 * The view begins at the start value.
 */
public class DualFloatAnimator {
    private final View target;
    private final float startValue;
    private final float endValue;
    private final AnimationCallback callback;
    private ObjectAnimator animator;
    /**
     * False at first, matching the view starting at the start value, so ensureAtStart does nothing
     * before a forward run.
     */
    private boolean atEnd;

    public DualFloatAnimator(View target, float startValue, float endValue, AnimationCallback callback) {
        this.target = target;
        this.startValue = startValue;
        this.endValue = endValue;
        this.callback = callback;
    }

    /** Runs forward unless already at, or moving to, the end. */
    public void ensureAtEnd() {
        run(true);
    }

    /** Runs in reverse unless already at, or moving to, the start. */
    public void ensureAtStart() {
        run(false);
    }

    private void run(boolean toEnd) {
        if (atEnd == toEnd) {
            return;
        }
        // The state flips when a run begins. A repeated call during the run is ignored, and the
        // opposite call reverses from wherever the view is.
        atEnd = toEnd;
        if (animator != null) {
            // A cancelled run still gets onAnimationEnd, and its flag makes it skip the end
            // callbacks.
            animator.cancel();
        }
        if (toEnd) {
            callback.onForwardStart();
        } else {
            callback.onReverseStart();
        }
        // Starts from the callback's current value, so a run reversed halfway does not jump.
        animator = ObjectAnimator.ofFloat(target, callback.getPropertyName(), callback.getCurrentValue(), toEnd ? endValue : startValue);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (!toEnd) {
                    callback.onReverseEnd();
                }
                callback.onAnimationEnd();
            }
        });
        animator.start();
    }

    public interface AnimationCallback {
        void onForwardStart();

        float getCurrentValue();

        void onReverseStart();

        void onReverseEnd();

        void onAnimationEnd();

        String getPropertyName();
    }
}
