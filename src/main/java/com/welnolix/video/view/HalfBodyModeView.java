/*
 * Shows three tappable options, marks the tapped one selected and reports the choice to a Callback
 * as left, right or both. The selection is kept only in the options' selected state.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.databinding.ViewHalfBodyModeBinding;

import java.util.Arrays;
import java.util.List;

/**
 * Picker for the half-body modes 1 (left), 2 (right) and 3 (both), one option per mode in that
 * order. Exactly one option is selected at a time.
 */
public class HalfBodyModeView extends LinearLayout {

    ViewHalfBodyModeBinding binding;
    private List<View> options;
    private Callback callback;

    public interface Callback {
        void onBoth();

        void onLeft();

        void onRight();
    }

    public HalfBodyModeView(Context context) {
        this(context, null);
    }

    public HalfBodyModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfBodyModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ViewHalfBodyModeBinding.inflate(LayoutInflater.from(context), this, true);
        // The order of this list fixes the mode numbers: index 0 is mode 1 and index 2 is mode 3.
        options = Arrays.asList(binding.vHalfbodyPro1, binding.vHalfbodyPro2, binding.vHalfbodyPro3);
        for (int i = 0; i < options.size(); i++) {
            final int mode = i + 1;
            options.get(i).setOnClickListener(v -> {
                selectHalfMode(mode);
                // The selection changes even when no callback is set.
                if (callback == null) return;
                if (mode == 1) callback.onLeft();
                else if (mode == 2) callback.onRight();
                else callback.onBoth();
            });
        }
        // Starts on mode 3, both sides, without calling the callback.
        selectHalfMode(3);
    }

    /** Marks the option of the given mode; the callback is not called. */
    public void selectHalfMode(int mode) {
        for (int i = 0; i < options.size(); i++) {
            // A mode outside 1..3 matches no index, so every option ends up unselected; for mode 2
            // only index 1 is selected.
            options.get(i).setSelected(i == mode - 1);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
