/*
 * Frame layout that inflates the selective-point edit bar into itself and forwards its two text
 * buttons to a SelectionCallback. The first button confirms and the second deletes. The callback
 * may be set after construction, and clicks before that do nothing.
 */
package com.welnolix.perfectme.tone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.databinding.ViewEditSelectivePointBinding;

public class SelectivePointEditView extends FrameLayout {

    private ViewEditSelectivePointBinding binding;
    private SelectionCallback callback;

    public interface SelectionCallback {
        // Confirm selection
        void onConfirm();

        // Delete selected point
        void onDelete();
    }

    public SelectivePointEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupClicks();
    }


    public void setupClicks() {
        // Called from the constructor. Attaching to this view makes the inflated layout its child,
        // and the binding is kept for wiring the buttons.
        binding = ViewEditSelectivePointBinding.inflate(
                LayoutInflater.from(getContext()), this, true
        );
        binding.secondText.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDelete();
            }
        });
        binding.firstText.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }
}
