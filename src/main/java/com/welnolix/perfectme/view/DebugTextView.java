package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that screens use to print debug information over their content.
 */
public class DebugTextView extends AppCompatTextView {

    /**
     * Behaves exactly as AppCompatTextView; no behaviour is added here.
     */
    public DebugTextView(Context context) {
        super(context);
    }

    public DebugTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
