package com.prilaren.jalrodex.widget;

import android.content.Context;

/**
 * One option of a multiple-choice question: a tap toggles it, leaving the other options as they are.
 */
public class MultiOptionView extends OptionView {

    public MultiOptionView(Context context) {
        super(context);
    }

    @Override
    protected void onOptionClick() {
        // Flips only this option, so a second tap deselects it; the listener hears of both.
        setSingleOptionSelected(!option.isSelected);
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }
}
