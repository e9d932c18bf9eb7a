/*
 * Draws the image, then fills the whole view with one color using SRC_IN, so the image's shape is
 * repainted in a solid color that keeps each pixel's alpha. The color starts as opaque white, and
 * setColor changes it and redraws.
 */
package com.welnolix.perfectme.view.blendimage;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ColorBlendImageView extends AppCompatImageView {

    private Paint paint;
    private int color;

    public ColorBlendImageView(Context context) {
        this(context, null);
    }

    public ColorBlendImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // A software layer gives the view its own offscreen bitmap, so SRC_IN in onDraw works
        // against this view's pixels only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ColorBlendImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        color = 0xffffffff;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    protected BlendMode getBlendMode() {
        return BlendMode.SRC_IN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // SRC_IN keeps the color only where the image already left alpha, so transparent areas
        // stay transparent.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    public void setColor(int color) {
        this.color = color;
        // onDraw reads the paint, not the field, so both are updated before invalidate redraws.
        paint.setColor(color);
        invalidate();
    }
}
