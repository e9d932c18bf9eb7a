package app.device2;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Vertical slide animations for editor panels and bars.
 */
public class AnimUtil {

    /**
     * Slides the view on the Y axis from one offset to another (px).
     */
    public static void translateY(View view, float from, float to) {
        // Runs for 300 ms with no listener.
        animateTranslation(view, from, to, 300, null);
    }

    /**
     * Slides the view on the Y axis over the given time (ms); the listener may be null.
     */
    public static void animateTranslation(View view, float from, float to, long duration, AnimatorListenerAdapter listener) {
        // Starts from the given offset, not the view's current one, so the view jumps to from
        // first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        animator.setDuration(duration);
        if (listener != null) {
            // Added before start, so the listener also gets onAnimationStart.
            animator.addListener(listener);
        }
        animator.start();
    }
}
