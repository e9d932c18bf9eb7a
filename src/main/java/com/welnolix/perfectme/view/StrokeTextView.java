/*
 * Draws its text as an outline by switching the view's own text paint to stroke style before each
 * draw.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.welnolix.perfectme.util.ScreenUtil;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView
{
    private int strokeColor = Color.WHITE;

    public StrokeTextView(Context context)
    {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        TextPaint paint = getPaint();
        // getPaint returns the paint the TextView draws with, so changes here carry into
        // super.onDraw and remain afterwards.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        // The 18 dp width is turned into pixels on each draw; the stroke is centred on the glyph
        // edges, so half of it falls outside them.
        paint.setStrokeWidth(ScreenUtil.dp2pxFloat(18));
        super.onDraw(canvas);
    }
}
