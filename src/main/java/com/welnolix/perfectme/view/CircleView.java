/*
 * A plain view that draws one filled circle in the colour given to setColor, centred in its
 * bounds.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleView extends View {
    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint paint = new Paint();

    public int getColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius comes from the width alone, so the circle fits only when the view is at least
        // as tall as it is wide.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, paint);
    }

    /**
     * Also turns on anti-aliasing and redraws; until the first call the paint keeps its defaults.
     */
    public void setColor(int color) {
        this.paint.setColor(color);
        paint.setAntiAlias(true);
        invalidate();
    }
}
