package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Preview of the doodle brush size: a circle whose diameter is the given part of the view's width. */
public class DoodleSizePreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public DoodleSizePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Shows the size for progress (0..1 of the slider). */
    public void invalidate(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is at least 1 px, so progress 0 still shows a dot. Progress 0.5 in a 200 px
        // view gives a radius of 50.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(1f, progress * Math.min(getWidth(), getHeight()) / 2f), paint);
    }
}
