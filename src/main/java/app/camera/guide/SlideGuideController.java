/*
 * Shows a looping slide hint under a toolbar and removes it on hide. show inflates the layout
 * without attaching it, starts the animation, then adds it centered horizontally on the toolbar
 * and 60dp below the toolbar's top. hide needs show to have run, since it uses the stored
 * container and binding.
 */
package app.camera.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.databinding.ViewCameraGuideSlideBinding;

import app.util7.DensityUtil;

/**
 * 滑动提示控制器
 */
public class SlideGuideController {

    private ViewCameraGuideSlideBinding binding;

    public void hide() {
        container.removeView(binding.getRoot());
    }

    public void show(ViewGroup parent, View toolBar) {
        // attachToParent is false because the view is added afterwards with constraints on the
        // toolbar's id. Those constraints work only when parent is a ConstraintLayout that holds
        // the toolbar.
        binding = ViewCameraGuideSlideBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        this.container = parent;

        // =============将动画设置进去==========
        startFlipping();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = toolBar.getId();
        layoutParams.endToEnd = toolBar.getId();
        layoutParams.topToTop = toolBar.getId();
        layoutParams.topMargin = DensityUtil.toPx(60);
        parent.addView(binding.getRoot(), layoutParams);
    }

    private ViewGroup container;

    private void startFlipping() {
        // On each repeat the horizontal scale is negated, so alternate loops play mirrored and the
        // hint sweeps one way and then back.
        binding.camAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                float scaleX = binding.camAnim.getScaleX();
                binding.camAnim.setScaleX(scaleX * -1);
            }
        });
        binding.camAnim.playAnimation();
    }

}
