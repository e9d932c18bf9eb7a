/*
 * Loading spinner image: it shows a fixed drawable and, while animated, rotates itself a full turn
 * every second. startAnimation builds the ValueAnimator lazily and reuses it on later calls.
 * stopAnimation cancels it and drops it, so the next start builds a new one.
 */
package com.welnolix.perfectme.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

public class CircleImageView extends ImageView {

    private ValueAnimator animator;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.vip_icon_price_loading);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void startAnimation() {
        if (animator == null) {
            // Animates from 0 to 360 degrees over 1000 ms and repeats forever, so the view keeps
            // spinning until stopAnimation cancels it.
            animator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRotation((float) animation.getAnimatedValue());
                }
            });
        }

        animator.start();
    }

}
