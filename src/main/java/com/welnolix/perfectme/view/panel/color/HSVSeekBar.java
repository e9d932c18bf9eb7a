/*
 * Draws a horizontal hue bar with a rainbow gradient and a thumb, and turns a drag into a 0..1
 * progress. onLayout fixes the bar bounds, inset for the thumb and capped to maxHeight, and drops
 * the gradient so onDraw rebuilds it. Touch and setProgress both clamp progress and notify the
 * change listener; the operation listener only hears when a gesture starts and ends.
 */
package com.welnolix.perfectme.view.panel.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util7.DensityUtil;

// 色相滑动条，拖动改变色相
public class HSVSeekBar extends View {

    // 最大高度、拇指
    static final int[] THUMB_ATTRS = {android.R.attr.maxHeight, android.R.attr.thumb};

    static int maxHeightAttrIndex = 0;
    static int thumbAttrIndex = 1;

    private LinearGradient gradient;
    private RectF bounds;
    private Paint paint;

    /**
     * A 0..1 position along the bar, shown as hue 0..360 degrees.
     */
    private float progress;
    private int maxHeight;

    /**
     * One colour per whole degree, 0 through 360 inclusive, each at full saturation and value.
     */
    int[] colors;

    private HSVSeekBarChangeListener listener;
    private HSVSeekBarOperationListener operationListener;
    private Drawable thumb;

    public HSVSeekBar(Context context) {
        this(context, null);
    }

    public HSVSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, THUMB_ATTRS);
        // Without a maxHeight attribute the cap is Integer.MAX_VALUE, so onLayout never shrinks
        // the bar.
        setMaxHeight(typedArray.getDimensionPixelSize(maxHeightAttrIndex, Integer.MAX_VALUE));
        setThumb(typedArray.getDrawable(thumbAttrIndex));
        typedArray.recycle();
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        bounds = new RectF();

        // 设置颜色值
        colors = new int[361];
        for (int i = 0; i <= colors.length - 1; i++) {
            colors[i] = Color.HSVToColor(new float[]{i, 1, 1});
        }
    }

    public float getProgress() {
        return progress;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        if (gradient == null) {// 画一个彩虹（色相360°）
            // With null positions the 361 colours are spaced evenly, so a fraction p of the width
            // shows hue p*360; 0.5 shows 180 degrees.
            gradient = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, colors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        // Corner radius of 10dp, half the 20dp thumb size.
        float r = DensityUtil.dp2px(20f) / 2f;
        canvas.drawRoundRect(bounds, r, r, paint);

        Log.d("HSVSeekBar", "onDraw: " + progress);
        // The thumb is drawn as a 20dp square whatever its intrinsic size, centred on progress
        // along the bar and on the bar's vertical centre; left 20, width 300 and progress 0.5
        // centre it at x 170.
        if (thumb != null) {
            // 计算拇指边界
            int left = (int) ((int) (bounds.width() * progress + bounds.left) - DensityUtil.dp2px(20f) / 2f);
            int top = (int) (bounds.centerY() - DensityUtil.dp2px(20f) / 2f);
            int right = left + DensityUtil.dp2px(20f);
            int bottom = top + DensityUtil.dp2px(20f);
            thumb.setBounds(left, top, right, bottom);

            // 绘制拇指
            thumb.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int inset = 0;
        if (thumb != null) {
            // Insetting by half the thumb's intrinsic width leaves room for a thumb centred at
            // either end.
            inset = thumb.getIntrinsicWidth() / 2;
        }

        int newLeft = getPaddingLeft() + inset;
        int newTop = getPaddingTop();
        int newRight = getWidth() - getPaddingRight() - inset;
        int newBottom = getHeight() - getPaddingBottom();

        int height = newBottom - newTop;
        // Example: 60px of height with maxHeight 20 gives delta 20, leaving a centred 20px bar; an
        // odd remainder stays in the bar because delta rounds down.
        if (maxHeight < height) {
            int delta = (height - maxHeight) / 2;
            newTop += delta;
            newBottom -= delta;
        }

        // Only a real change discards the gradient, which is tied to the old bounds.
        if (bounds.left != newLeft || bounds.top != newTop || bounds.right != newRight || bounds.bottom != newBottom) {
            bounds.set(newLeft, newTop, newRight, newBottom);
            gradient = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("HSVSeekBar", "onTouchEvent: " + event.getX());

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && operationListener != null) {
            // onStart gets the progress from before this touch is applied.
            operationListener.onStart(this, progress);
        }

        // Zero width would divide by zero, so progress is left alone, but start and stop still
        // fire.
        if (bounds.width() > 0) {
            float lastProgress = Math.min(Math.max((event.getX() - bounds.left) / bounds.width(), 0f), 1f);
            progress = lastProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, lastProgress, true);
            }
        }
        // Only ACTION_UP reports a stop, with the progress this event just set.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && operationListener != null) {
            operationListener.onStop(this, progress);
        }
        return true;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setOnChangeListener(HSVSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setOnOperationListener(HSVSeekBarOperationListener listener) {
        this.operationListener = listener;
    }

    public void setProgress(float progress) {
        // Clamped and reported with fromUser false; the operation listener is not called.
        this.progress = Math.min(Math.max(progress, 0f), 1f);
        invalidate();

        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
    }

    public interface HSVSeekBarChangeListener {
        void onProgressChanged(HSVSeekBar seekBar, float progress, boolean fromUser);
    }

    public interface HSVSeekBarOperationListener {
        void onStart(HSVSeekBar hsvSeekBar, float progress);

        void onStop(HSVSeekBar hsvSeekBar, float progress);
    }
}
