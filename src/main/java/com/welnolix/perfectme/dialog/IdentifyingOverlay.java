/*
 * Puts a full-screen layer over an activity's content view, with a Lottie detection animation and
 * a cancel button; it is a view, not a window. The layer is added invisible in the constructor.
 * show and hide change its visibility, start or stop the animation, and swap the status bar color.
 * showDelayed shows a blank, touch-blocking layer at once and reveals the text and animation after
 * 300 ms, unless another call comes in between.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnolix.perfectme.databinding.DialogIdentifingBinding;
import com.airbnb.lottie.LottieDrawable;

public class IdentifyingOverlay {

    private final Activity activity;
    private final IdentifyingCancelListener cancelListener;
    private DialogIdentifingBinding binding;
    /**
     * The color that hide restores. It is captured at attach and again at every show.
     */
    private int statusBarColorBackup = Integer.MIN_VALUE;
    private ViewGroup container;
    /**
     * A generation counter, not a count of visible layers: show, hide and showDelayed all
     * increment it, and only equality with a captured value matters.
     */
    private int showCount = 0;

    public interface IdentifyingCancelListener {
        void onCancel();
    }

    public IdentifyingOverlay(Activity owner, IdentifyingCancelListener listener) {
        this.activity = owner;
        this.cancelListener = listener;
        attachView();
    }

    private void setupAnimation() {
        binding.lottieAnimation.setAnimation("identify/detect.json");
        binding.lottieAnimation.setImageAssetsFolder("identify");
        binding.lottieAnimation.setScaleType(ImageView.ScaleType.CENTER_CROP);
        binding.lottieAnimation.setRepeatCount(LottieDrawable.INFINITE);
        // The cancel button only notifies the listener; it does not hide the layer.
        binding.cancelButton.setOnClickListener(v -> cancelListener.onCancel());
        binding.getRoot().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps views underneath from reacting while the layer is
                // visible.
                return true;
            }
        });
    }

    protected void attachView() {
        // Inflated without a parent, so the root gets explicit MATCH_PARENT params when it is
        // added below.
        binding = DialogIdentifingBinding.inflate(LayoutInflater.from(activity), null, false);
        binding.getRoot().setVisibility(View.INVISIBLE);
        // android.R.id.content is the activity's content frame, so the layer covers the layout but
        // not the status bar.
        container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container.addView(binding.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusBarColorBackup = activity.getWindow().getStatusBarColor();
        setupAnimation();
    }

    public void hide() {
        showCount++;
        binding.lottieAnimation.cancelAnimation();
        binding.getRoot().setVisibility(View.INVISIBLE);
        activity.getWindow().setStatusBarColor(statusBarColorBackup);
    }

    public boolean isVisible() {
        return binding.getRoot().getVisibility() == View.VISIBLE;
    }

    public void show() {
        showCount++;
        // Needed because views added to the content frame after attach would otherwise draw on
        // top.
        container.bringChildToFront(binding.getRoot());
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.identifyText.setVisibility(View.VISIBLE);
        binding.lottieAnimation.playAnimation();
        // Captured just before the dim color is set, so hide restores the color that was current
        // at the latest show.
        statusBarColorBackup = activity.getWindow().getStatusBarColor();
        activity.getWindow().setStatusBarColor(Color.parseColor("#10000000"));
    }

    public void showDelayed() {
        // Example: showDelayed raises showCount to 5 and captures 5. A hide within 300 ms raises
        // it to 6, so the delayed check fails and show is skipped.
        int currentCount = ++showCount;
        container.bringChildToFront(binding.getRoot());
        binding.getRoot().setVisibility(View.VISIBLE);
        // During the delay the layer blocks touches but shows no text, and the animation has not
        // started.
        binding.identifyText.setVisibility(View.INVISIBLE);
        binding.getRoot().postDelayed(() -> {
            if (currentCount == showCount) {
                show();
            }
        }, 300);
    }
}
