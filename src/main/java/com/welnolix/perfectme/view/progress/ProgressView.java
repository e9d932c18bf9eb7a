/*
 * Draws a circular progress ring with a percentage label in its centre. Each onDraw sizes
 * everything from the smaller view side, draws a translucent full ring, overlays an arc sweeping
 * clockwise from twelve o'clock by progress out of max, and writes progress followed by a percent
 * sign. The one paint is reconfigured before each shape.
 */
package com.welnolix.perfectme.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util7.DensityUtil;

/**
 * 圆形进度条
 */

public class ProgressView extends View {
    private int progress;
    private int max;
    public Paint paint = new Paint();
    public RectF arcRect = new RectF();
    private RectF innerArcRect = new RectF();

    public ProgressView(Context context) {
        super(context);
    }

    /**
     * This constructor recreates the paint and rects that onDraw uses.
     */
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.paint = new Paint();
        this.arcRect = new RectF();
        this.innerArcRect = new RectF();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizing from the smaller side keeps the ring inside either orientation.
        int min = Math.min(getWidth(), getHeight());

        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.parseColor("#ffffff"));

//清除画布
        canvas.drawColor(Color.TRANSPARENT);


        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.paint.setStrokeWidth(20.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        // Offsetting by half of width minus height centres the square horizontally; a 300x200 view
        // gives arcRect 65, 15, 235, 185.
        this.arcRect.left = ((getWidth() - getHeight()) / 2f + 15);
        this.arcRect.top = 15;
        this.arcRect.right = ((getWidth() - getHeight()) / 2f + min - 15);
        this.arcRect.bottom = (min - 15);


        this.innerArcRect.left = ((getWidth() - getHeight()) / 2f + 5);
        this.innerArcRect.top = 5;
        this.innerArcRect.right = ((getWidth() - getHeight()) / 2f + min - 5);
        this.innerArcRect.bottom = (min - 5);


        paint.setStrokeWidth(DensityUtil.dp2px(10f));
        paint.setColor(Color.parseColor("#a0000000"));
        // Start angle -90 is twelve o'clock; this full circle is the track behind the progress
        // arc.
        canvas.drawArc(this.arcRect, -90, 360, false, paint);
        // The next arc covers progress/max of the circle; 25 of 100 sweeps 90 degrees, from twelve
        // to three o'clock.
        paint.setColor(Color.parseColor("#ff9db1"));

//弧形
        canvas.drawArc(this.arcRect, -90, progress / (float) max * 360, false, this.paint);

//百分比数字
        String label = progress + "%";
        // Example: min 200 gives h 64, from 57.1 plus 7 truncated.
        int h = (int) (min / 3.5 + 7);
        paint.setTextSize((float) h - DensityUtil.dp2px(5f));
        int txtWidth = (int) this.paint.measureText(label, 0, label.length());
        // The arcs used stroke style; the label needs fill.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.parseColor("#ffffff"));

        // Subtracting half the measured width centres the label; with min 200 and h 64 the
        // baseline sits at 94 + 32 - 5 = 121.
        canvas.drawText(label, getWidth() / 2f - txtWidth / 2f, (min - 12) / 2f + h / 2.0f - 5, this.paint);
    }
}
