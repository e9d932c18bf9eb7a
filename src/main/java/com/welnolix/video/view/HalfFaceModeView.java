/*
 * A selector offering both sides, left or right: tapping one of three click areas marks the
 * matching icon selected, clears the other two and notifies an optional Callback. The binding and
 * icon list are built in init during construction, and the first option starts selected.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.databinding.ViewHalfFaceModeBinding;

import java.util.Arrays;
import java.util.List;

public class HalfFaceModeView extends LinearLayout {

    ViewHalfFaceModeBinding binding;
    private List<View> textViews;
    private Callback callback;

    public interface Callback {
        void onBoth();

        void onLeft();

        void onRight();
    }

    public HalfFaceModeView(Context context) {
        this(context, null);
    }

    public HalfFaceModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfFaceModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }


    private void init(Context context) {

        binding = ViewHalfFaceModeBinding.inflate(LayoutInflater.from(context), this, true);
        // List order fixes the index mapping used by selectTextView: 0 is both, 1 is left, 2 is
        // right.
        textViews = Arrays.asList(binding.selectAllIcon, binding.selectLeftIcon, binding.selectRightIcon);

        // Selection changes before the callback runs; with no callback set, a tap only updates the
        // icons.
        binding.firstClick.setOnClickListener(view -> {

            selectTextView(0);
            if (callback != null) {
                callback.onBoth();
            }
        });

        binding.secondClick.setOnClickListener(view -> {
            selectTextView(1);
            if (callback != null) {
                callback.onLeft();
            }
        });

        binding.thirdClick.setOnClickListener(view -> {
            selectTextView(2);
            if (callback != null) {
                callback.onRight();
            }
        });

        // Starts with the both option selected, without calling the callback.
        selectTextView(0);
    }

    public void selectTextView(int index) {
        // Nothing to update until init has built the list.
        if (textViews == null) {
            return;
        }

        // One icon ends selected for index 0 to 2; any other index leaves all three unselected.
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setSelected(i == index);
        }
    }

    /**
     * Replaces any earlier callback; null stops notifications.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
