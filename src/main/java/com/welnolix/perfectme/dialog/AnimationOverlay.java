/*
 * Shows a one-shot Lottie animation above an activity's content. The constructor inflates a
 * full-size overlay into the content view and hides it. playAnimation sizes and places the
 * animation view, then starts it. When the animation ends, the overlay removes itself and drops
 * its activity reference. setTopOffset must be called before playAnimation to take effect.
 */
package com.welnolix.perfectme.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnolix.perfectme.R;
import com.airbnb.lottie.LottieAnimationView;

import app.util7.DensityUtil;

public class AnimationOverlay {
    private ViewGroup overlayView;
    private ViewGroup contentRoot;
    private Activity activity;
    private int topOffset;

    public AnimationOverlay(Activity activity) {
        this.activity = activity;
        addOverlay();
    }

    private void addOverlay() {
        View decorView = activity.getWindow().getDecorView();
        contentRoot = decorView.findViewById(android.R.id.content);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with contentRoot as parent but without attaching lets the addView below add
        // the overlay with MATCH_PARENT on both axes.
        overlayView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_animation, contentRoot, false);
        contentRoot.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayView.setVisibility(View.GONE);
    }

    public void removeOverlay() {
        try {
            if (contentRoot != null) {
                contentRoot.removeView(overlayView);
            }
            // Cleared so the overlay keeps no activity reference once it has been removed.
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive offset is the y position, measured below the status bar, where the animation's
     * vertical center lands; zero or less centers the animation instead.
     */
    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    public void playAnimation() {
        overlayView.setVisibility(View.VISIBLE);
        // The animation's height comes from the screen width scaled by a fixed ratio.
        int size = (int) (DensityUtil.getScreenWidth() / 0.73003805f);
        LottieAnimationView lottie = overlayView.findViewById(R.id.lottie);
        // The cast relies on the lottie view's parent in dialog_animation being a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lottie.getLayoutParams();
        if (topOffset > 0) {
            layoutParams.gravity = Gravity.TOP;
            // Example: an offset of 600, a size of 800 and a 60 px status bar give topMargin 600 -
            // 400 + 60 = 260, so the 800 px view's center sits at 660.
            layoutParams.topMargin = topOffset - size / 2 + DensityUtil.getStatusBarHeight(activity);
        } else {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(activity);
        }
        layoutParams.height = size;
        lottie.requestLayout();
        lottie.playAnimation();
        lottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable is cleared first, then removeOverlay detaches the overlay and
                // clears activity.
                lottie.setImageDrawable(null);
                removeOverlay();
            }
        });
    }
}
