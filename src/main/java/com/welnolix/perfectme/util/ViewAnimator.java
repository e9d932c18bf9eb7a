package com.welnolix.perfectme.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/** Endless hint animations of the older AI face screen. */
public class ViewAnimator {

    /** A slow swell and shrink (the magic icon). */
    public static void startBreathing(View view) {
        pulse(view, 1.15f, 1000);
    }

    /** A quick press-like pulse (the hand pointing at the change button). */
    public static void startClickHint(View view) {
        pulse(view, 0.85f, 500);
    }

    private static void pulse(View view, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, to),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, to));
        animator.setDuration(duration);
        // Repeats forever, and the animator is not returned, so nothing here can stop it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Reverse mode scales 1 to the target and back, so a full cycle takes twice the duration:
        // 2000 ms for breathing.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
