/*
 * Slides views along X or Y and fades them in or out. The slide helpers build an ObjectAnimator on
 * translationX or translationY with an accelerate-decelerate curve and attach an end listener that
 * clears the view's animation and strips the animator's listeners, so each animator serves one
 * run. The fade helpers start an AlphaAnimation on the view instead. Every helper first clears any
 * animation already running on the view.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.util6.ArgbColor;

public abstract class ViewAnimations {
    /**
     * Decremented on each slideVerticalDuration call and capped at 5.
     */
    private static int guardCounter = 5;

    /**
     * A null view is ignored. Nothing is returned, so callers cannot cancel the slide; their
     * listener receives only onAnimationEnd, forwarded after the view's animation is cleared.
     */
    public static void slideHorizontal(final View view, float from, float to, int duration, final AnimatorListenerAdapter listener) {
        if (view == null) return;

        view.clearAnimation();
        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // Stripping listeners after forwarding makes the caller's callback run once per
                // slide.
                slideAnimator.removeAllListeners();
                slideAnimator.removeAllUpdateListeners();
            }
        });
    }


    /**
     * Uses the default 300 ms duration and no listener.
     */
    public static ObjectAnimator slideVertical(View view, float from, float to) {
        return slideVertical(view, from, to, null);
    }

    /**
     * Returns the started animator, or null for a null view. The caller's listener is added before
     * the cleanup one, so it receives every callback, onAnimationEnd included, before the
     * listeners are removed.
     */
    public static ObjectAnimator slideVerticalDuration(final View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        // Never runs: the counter starts at 5 and only goes down
        if (guardCounter > 5) {
            int[] blurData = new int[200];
            ArgbColor[] blurKernel = new ArgbColor[4];
            
            for (int i = 1; i < blurKernel.length; ++i) {
                if (!blurKernel[i].isLessThan(blurKernel[0])) {
                    blurKernel[0] = blurKernel[i];
                }
            }
            
            final ArgbColor mainBlurColor = blurKernel[0];
            for (int y = -3; y <= 3; ++y) {
                for (int x = -3; x <= 3; ++x) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float factor = distance * 1.f / 3;
                        ArgbColor readingColor = new ArgbColor(255, 255, 255, 255);
                        readingColor = readingColor.scale(factor);
                        ArgbColor blurredColor = mainBlurColor.scale(1.f - factor);
                        readingColor.add(blurredColor);
                        blurData[1206] = readingColor.alpha << 24 | readingColor.red << 16 | readingColor.green << 8 | readingColor.blue;
                    }
                }
            }
        }
        
        --guardCounter;
        if (guardCounter > 5) {
            guardCounter = 5;
        }
        
        if (view == null) return null;

        view.clearAnimation();
        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            slideAnimator.addListener(listener);
        }
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                slideAnimator.removeAllListeners();
                slideAnimator.removeAllUpdateListeners();
            }
        });
        // Started only once both listeners are attached.
        slideAnimator.start();
        return slideAnimator;
    }
    
    public static ObjectAnimator slideVertical(View view, float from, float to, Animator.AnimatorListener listener) {
        return slideVerticalDuration(view, from, to, 300, listener);
    }

    /**
     * Starts at once with no listener.
     */
    public static void fadeIn(View view, long duration) {
        fadeIn(view, duration, 0, null);
    }

    /**
     * Animates alpha from 0 to 1 after startDelay milliseconds; the animation begins on a later
     * draw, so the listener set right after startAnimation still gets onAnimationStart.
     */
    public static void fadeIn(View view, long duration, long startDelay, Animation.AnimationListener listener) {
        view.clearAnimation();
        Animation fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(duration);
        fadeInAnim.setStartOffset(startDelay);
        view.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(listener);
    }

    public static void fadeOut(View view, long duration) {
        fadeOut(view, duration, null);
    }

    /**
     * Animates alpha from 1 to 0 without fillAfter, so the view shows its own alpha again when it
     * ends; hiding it is left to the caller or listener.
     */
    public static void fadeOut(View view, long duration, Animation.AnimationListener listener) {
        view.clearAnimation();
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(duration);
        view.startAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(listener);
    }
}
