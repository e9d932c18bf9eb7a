package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The underline under a selected tab title: a pink bar with round ends, drawn only while the view
 * is selected.
 */
public class UnderlineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnderlineView(Context context) {
        this(context, null);
    }

    public UnderlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5571);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSelected()) {
            return;
        }
        // A corner radius of half the height gives fully round ends.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // onDraw reads the selected state, so every change needs a redraw.
        invalidate();
    }
}
