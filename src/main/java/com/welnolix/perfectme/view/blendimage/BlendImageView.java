/*
 * Masks the normal image drawing with a second drawable, so the image stays visible only where the
 * blend source is drawn, scaled by its alpha. The source comes from the first styleable attribute
 * or from setBlendSrc, and subclasses can change the compositing mode through getBlendMode.
 */
package com.welnolix.perfectme.view.blendimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welnolix.perfectme.StyleableIds;

public class BlendImageView extends AppCompatImageView {

    private Paint blendPaint;
    private Drawable blendSource;

    public BlendImageView(Context context) {
        this(context, null);
    }

    public BlendImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlendImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The drawable is read at index 0 of StyleableIds.BlendImageView; with no such attribute
        // it is null and the image draws unmasked.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.BlendImageView, 0, 0);
        blendSource = a.getDrawable(0);
        a.recycle();
        initPaint();
    }

    private void initPaint() {
        blendPaint = new Paint();
        blendPaint.setDither(true);
        blendPaint.setAntiAlias(true);
        // Runs from the constructor, so an override of getBlendMode is called before the
        // subclass's own fields are set.
        blendPaint.setXfermode(getBlendMode());
    }

    protected Xfermode getBlendMode() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer layer isolates the image, so the mask acts only on this view's pixels and not
        // on what is already on the canvas.
        int cnt = saveLayer(canvas, null);
        super.onDraw(canvas);
        if (blendSource != null) {
            // Restoring this layer composites it onto the outer one with blendPaint's mode; with
            // DST_IN the image keeps its pixels only where the blend source has alpha.
            int cnt1 = saveLayer(canvas, blendPaint);
            blendSource.setBounds(0, 0, getWidth(), getHeight());
            blendSource.draw(canvas);
            canvas.restoreToCount(cnt1);
        }
        canvas.restoreToCount(cnt);
    }

    private int saveLayer(Canvas canvas, Paint paint) {
        return canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
    }

    public void setBlendSrc(Drawable drawable) {
        blendSource = drawable;
    }
}
