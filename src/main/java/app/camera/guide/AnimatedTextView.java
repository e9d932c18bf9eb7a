/*
 * Shows one line of large white text centered in a fixed square, and replays a fade-and-grow
 * entrance each time the text changes. The constructor builds the label once. setText swaps the
 * text and restarts the animation, and detaching clears any animation still running.
 */
package app.camera.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util7.DensityUtil;

/**
 * 展示动画的文字
 */
public class AnimatedTextView extends FrameLayout {
    public AnimatedTextView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private TextView label;
    private void initViews() {
        label = new TextView(getContext());
        label.setTextSize(100);
        label.setTextColor(0xffffffff);
        label.setGravity(Gravity.CENTER);
        // The label is a fixed 150dp square centered in the frame. The scale pivot in
        // playEnterAnimation uses the same 150dp, so the text grows out of the label's center.
        LayoutParams layoutParams = new LayoutParams(DensityUtil.toPx(150), DensityUtil.toPx(150));
        layoutParams.gravity = Gravity.CENTER;
        addView(label, layoutParams);
    }

    public void setText(String text) {
        label.setText(text);
        playEnterAnimation();
    }

    private void playEnterAnimation() {
        // Clearing first lets a quick second setText restart the entrance from zero instead of
        // stacking on the previous run.
        label.clearAnimation();
        // With false, each child keeps its own interpolator: the fade eases in and out on its own
        // curve, separate from the scale.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        // The pivot is given in absolute pixels (half of 150dp), and both axes go from 0 to full
        // size over the same 500 ms as the fade.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, DensityUtil.toPx(150) * 0.5f, DensityUtil.toPx(150) * 0.5f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        label.startAnimation(animationSet);
    }

    @Override
    protected void onDetachedFromWindow() {
        label.clearAnimation();
        super.onDetachedFromWindow();
    }

}
