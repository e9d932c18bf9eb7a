/*
 * Loading button that shows a drawable until showLoading is called, then swaps it for a spinning
 * icon over a dark mask. showLoading only sets the flag and posts the switch with a 200 ms delay.
 * hideLoading cancels that post, so a load that ends within 200 ms never shows the spinner. The
 * three children are added in order mask, icon, front image, with the front image drawn on top.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

import com.welnolix.perfectme.StyleableIds;

import app.util7.DensityUtil;

/**
 * Loading overlay that swaps a front image for a spinning icon over a dimmed background.
 */
public class StateLoadingView extends FrameLayout {
    private ImageView loadingIcon;
    private ImageView frontImage;
    private View maskView;
    private boolean loading;
    private int frontResId;

    /**
     * Runs 200 ms after showLoading. It applies the visibility for the current flag and starts the
     * spin animation on the icon.
     */
    private final Runnable showLoadingRunnable = () -> {
        updateVisibility();
        Animation spinAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim2);
        spinAnim.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(spinAnim);
    };

    public StateLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before the children are built, because initViews uses frontResId
        // for the front image.
        readAttributes(attrs);
        initViews();
    }

    private void initViews() {
        maskView = new View(getContext());
        maskView.setBackgroundResource(R.drawable.bg_black70);
        LayoutParams maskParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskParams.gravity = Gravity.CENTER;
        maskView.setVisibility(View.GONE);
        addView(maskView, maskParams);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.bg_loading_overlay);
        LayoutParams iconParams = new LayoutParams(DensityUtil.dp2px(30.0F), DensityUtil.dp2px(30.0F));
        iconParams.gravity = Gravity.CENTER;
        loadingIcon.setVisibility(View.GONE);
        addView(loadingIcon, iconParams);

        frontImage = new ImageView(getContext());
        frontImage.setImageResource(frontResId);
        LayoutParams frontParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frontParams.gravity = Gravity.CENTER;
        addView(frontImage, frontParams);
    }

    /**
     * Reads index 0 of the styleable and falls back to the default indicator drawable when it is
     * unset. With null attrs, frontResId keeps its field default.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.StateLoadingView);
            frontResId = typedArray.getResourceId(0, R.drawable.ic_loading_indicator);
            typedArray.recycle();
        }
    }

    private void updateVisibility() {
        maskView.setVisibility(loading ? VISIBLE : GONE);
        loadingIcon.setVisibility(loading ? VISIBLE : GONE);
        frontImage.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * Returns early when not loading, so repeated calls are harmless. Removing the pending
     * runnable keeps a delayed show from turning the spinner on after loading ended.
     */
    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        removeCallbacks(showLoadingRunnable);
        updateVisibility();
        loadingIcon.clearAnimation();
    }

    /**
     * Returns early when already loading, so only one delayed show is posted per loading period.
     */
    public void showLoading() {
        if (loading) {
            return;
        }
        loading = true;
        postDelayed(showLoadingRunnable, 200);
    }

    /**
     * Changes only the displayed front image; frontResId is left as it was.
     */
    public void setFrontResId(@DrawableRes int frontResId) {
        this.frontImage.setImageResource(frontResId);
    }
}
