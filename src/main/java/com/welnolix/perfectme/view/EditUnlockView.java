/*
 * Implements a bottom unlock bar that slides by animating its own bottom margin between 0 and
 * ScreenUtil.dp(46), passing every margin step to a callback so the host can move nearby content.
 * The state field holds the logical target, expanded or collapsed, separately from the running
 * animator. show() animates the margin up and collapse() animates it down. hide() makes the view
 * invisible and sets the margin to 0 at once. Clicks reach the callback only while the bar is
 * expanded.
 */
package com.welnolix.perfectme.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ViewEditUnlockPBinding;
import com.welnolix.perfectme.util.ScreenUtil;

public class EditUnlockView extends FrameLayout {

    protected static final int STATUS_COLLAPSE = 2;
    protected static final int STATUS_EXPAND = 1;

    private UnlockCallback callback;
    /**
     * Starts collapsed, which matches the initial margin of 0.
     */
    private int state = STATUS_COLLAPSE;
    /**
     * Non-null only while an animation is running, because the end listener clears it. show() and
     * collapse() use this to tell whether an animation toward their target is still in flight.
     */
    private ValueAnimator animator;
    /**
     * The margin most recently applied. It is the start value of the next animation and the "old"
     * value passed to onMarginChanged.
     */
    private int lastMarginBottom;

    public EditUnlockView(@NonNull Context context) {
        this(context, null);
    }

    public EditUnlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditUnlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        ViewEditUnlockPBinding binding = ViewEditUnlockPBinding.inflate(LayoutInflater.from(getContext()), this, true);
        int[] array = getContext().getResources().getIntArray(R.array.text_autosize_presets);
        // Label text auto-sizes, choosing only from the preset sizes in the resource array, read
        // as sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(binding.tvUnlockMorePro, array, TypedValue.COMPLEX_UNIT_SP);
        binding.getRoot().setOnClickListener(v -> {
            // Taps while collapsed are ignored, so a bar that is collapsing or hidden does not
            // report an unlock click.
            if (callback != null && state == STATUS_EXPAND) {
                callback.onUnlockClick();
            }
        });
    }

    private void setCurrentMarginBottom(int marginBottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The margin is applied only when the parent supplies MarginLayoutParams. Otherwise there
        // is no callback and lastMarginBottom keeps its old value.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).bottomMargin = marginBottom;
            setLayoutParams(params);
            if (callback != null) {
                // Reports previous and new margin. For example, successive frames might report
                // (20, 26) and then (26, 33).
                callback.onMarginChanged(lastMarginBottom, marginBottom);
            }
            lastMarginBottom = marginBottom;
        }
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
        // Already collapsed means the margin target is already 0, so only the visibility changes.
        if (state == STATUS_COLLAPSE) {
            return;
        }
        if (animator != null) {
            // Cancel first so a running animation cannot write its own margins after the jump to
            // 0.
            animator.cancel();
        }
        // logical hide
        state = STATUS_COLLAPSE;
        setCurrentMarginBottom(0);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Returns early only while an expand animation is still running. Once it has finished, the
        // animator is null, so a repeat show() starts a new animation from lastMarginBottom to the
        // same target.
        if (animator != null && state == STATUS_EXPAND) {
            return;
        }
        // logical show
        state = STATUS_EXPAND;
        int marginBottom = ScreenUtil.dp(46.0F);
        animateMarginTo(marginBottom);
    }

    public void collapse() {
        if (animator != null && state == STATUS_COLLAPSE) {
            return;
        }
        // An invisible bar is not animated; hide() resets the margin to 0 instantly instead.
        if (getVisibility() != View.VISIBLE) {
            hide();
            return;
        }
        // logical collapse
        state = STATUS_COLLAPSE;
        int marginBottom = 0;
        animateMarginTo(marginBottom);
    }

    private void animateMarginTo(int marginBottom) {
        // Cancelling fires the old animator's end listener, which nulls the field before the new
        // animator is assigned. Starting from lastMarginBottom keeps reversals smooth: collapsing
        // at margin 30 animates from 30 down to 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(lastMarginBottom, marginBottom);
        animator.addUpdateListener(animation -> {
            int margin = (int) animation.getAnimatedValue();
            setCurrentMarginBottom(margin);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on both normal end and cancel.
                animator = null;
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void setCallback(UnlockCallback callback) {
        this.callback = callback;
    }

    public interface UnlockCallback {
        void onUnlockClick();

        void onMarginChanged(int lastMarginBottom, int newMarginBottom);
    }
}
