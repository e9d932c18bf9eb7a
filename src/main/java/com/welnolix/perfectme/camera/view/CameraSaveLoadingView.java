/*
 * Shows a save icon that turns into a spinning loading indicator over a background while a save is
 * running. The constructor adds all three child views once; the loading children start hidden.
 * showLoading only sets the loading flag and schedules a delayed runnable. The views switch and
 * the rotation starts only when that runnable runs, 200 ms later. hideLoading clears the flag,
 * cancels a pending runnable and restores the save icon, so a load that ends within 200 ms never
 * shows the spinner; repeated calls in the same state return early.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;

public class CameraSaveLoadingView extends FrameLayout {

    private ImageView loadingIcon;
    private ImageView saveIcon;
    private View loadingBackground;

    /**
     * Decides which children updateVisibility shows, and lets both public methods ignore a call
     * that would not change the state.
     */
    private boolean loading = false;

    /**
     * One shared instance, so the removeCallbacks call in hideLoading matches exactly what
     * showLoading posted.
     */
    private final Runnable loadingRunnable = () -> {
        startRotation();
    };

    public CameraSaveLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Children are added as background, loading icon, then save icon, so each later one draws
        // above the earlier ones in this FrameLayout.
        loadingBackground = new View(getContext());
        loadingBackground.setBackgroundResource(R.drawable.album_btn_photo_save_loading_bg);
        LayoutParams backgroundLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        backgroundLp.gravity = Gravity.CENTER;
        loadingBackground.setVisibility(GONE);
        this.addView(loadingBackground, backgroundLp);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.album_btn_photo_save_loading);
        LayoutParams rotateRandomLp = new LayoutParams(
                DensityUtil.dp2px(30.0F),
                DensityUtil.dp2px(30.0F)
        );
        rotateRandomLp.gravity = Gravity.CENTER;
        loadingIcon.setVisibility(GONE);
        this.addView(loadingIcon, rotateRandomLp);

        saveIcon = new ImageView(getContext());
        saveIcon.setImageResource(R.drawable.album_btn_photo_save);
        LayoutParams photoSaveLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        photoSaveLp.gravity = Gravity.CENTER;
        this.addView(saveIcon, photoSaveLp);
    }

    private void startRotation() {
        // Visibility changes here rather than in showLoading, so nothing changes on screen until
        // the 200 ms delay has passed.
        updateVisibility();
        Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.adlib_anim_rotate);
        rotateAnim.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnim);
    }

    private void updateVisibility() {
        loadingBackground.setVisibility(loading ? VISIBLE : GONE);
        loadingIcon.setVisibility(loading ? VISIBLE : GONE);
        saveIcon.setVisibility(loading ? GONE : VISIBLE);
    }

    public void hideLoading() {
        if (!loading) return;
        this.loading = false;
        // If hiding comes before the delay ends, this cancels the start; otherwise startRotation
        // would later show the spinner even though loading had ended.
        removeCallbacks(loadingRunnable);
        updateVisibility();
        loadingIcon.clearAnimation();
    }

    public void showLoading() {
        if (loading) return;
        loading = true;
        postDelayed(loadingRunnable, 200L);
    }

}
