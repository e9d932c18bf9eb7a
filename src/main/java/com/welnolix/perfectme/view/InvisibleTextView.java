/*
 * A text view that draws no text while still being measured and laid out like one.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class InvisibleTextView extends AppCompatTextView {

    public InvisibleTextView(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty on purpose: View.draw paints the background before onDraw, so only the text is hidden.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }
}
