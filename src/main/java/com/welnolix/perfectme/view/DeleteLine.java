/*
 * A view that fills its whole area with one solid colour, which switches with the selected state.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DeleteLine extends View {
    public DeleteLine(Context context) {
        super(context);
    }

    public DeleteLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
    }

    private int color = 0xFFACA7AB;

    /**
     * Selected draws 0xFFFF5571 and unselected 0xFFACA7AB, which is also the initial colour;
     * invalidate makes onDraw repaint with the new value.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        color = selected ? 0xFFFF5571 : 0xFFACA7AB;
        invalidate();
    }
}
