/*
 * Draws a white filled circle of settable radius at the view's centre, softened by a blur whose
 * size scales with the circle. Changing either the radius or the blur ratio rebuilds the blur
 * filter and redraws.
 */
package com.welnolix.perfectme.backdrop;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PaintPreView extends View {
    private Paint paint;
    private float radius;
    private float blurRatio;

    public PaintPreView(Context context) {
        super(context);
        initPaint();
    }

    public PaintPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn into an offscreen layer the size of the view and then composited
        // back by restoreToCount.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.restoreToCount(saveCount);
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
        // A zero ratio or a zero radius removes the filter, since BlurMaskFilter needs a positive
        // blur radius. Otherwise the blur radius is radius × ratio, so 40 × 0.25 gives 10.
        if (blurRatio == 0 || radius == 0) {
            paint.setMaskFilter(null);
        } else {
            paint.setMaskFilter(new BlurMaskFilter(radius * blurRatio, BlurMaskFilter.Blur.NORMAL));
        }
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Reapplies the stored ratio because the blur size depends on the circle radius.
        setBlurRatio(this.blurRatio);
        invalidate();
    }
}
