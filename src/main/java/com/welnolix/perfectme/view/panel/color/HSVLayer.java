/*
 * Draws a saturation/value square for one hue and turns a drag inside it into a saturation and
 * value pair. onDraw builds the composite shader lazily from the current bounds and hue, and
 * onLayout and setHue drop it so the next draw rebuilds it; saturation and value only move the
 * thumb. Touch, once enabled by setTouchable, and the setSaturation and setValue setters all clamp
 * into 0..1, store the pair and report it through HSVLayerListener, flagged byUser only for touch.
 */
package com.welnolix.perfectme.view.panel.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

// 饱和度/亮度layer，拖动改变饱和度和亮度
public class HSVLayer extends View {

    // 拇指
    static final int[] THUMB_ATTRS = {android.R.attr.thumb};

    static int thumbAttrIndex = 0;

    private RectF bounds;
    /**
     * Cached composite shader for the current bounds and hue; null means onDraw must rebuild it.
     */
    private Shader shader;
    private Paint paint;

    private float saturation;
    /**
     * A 0..1 fraction counted up from the bottom of the bounds, so 1 is the top edge; saturation
     * is the same fraction from the left.
     */
    private float value;
    /**
     * A 0..1 fraction that onDraw scales to 0..360 degrees; unlike saturation and value it is
     * stored unclamped.
     */
    private float hue;

    /**
     * Starts false, so the view ignores touches until setTouchable(true).
     */
    private boolean touchable;

    private boolean showThumb = true;
    private Drawable thumb;

    private HSVLayerListener listener;

    public HSVLayer(Context context) {
        this(context, null);
    }

    public HSVLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, THUMB_ATTRS);
        setThumb(typedArray.getDrawable(thumbAttrIndex));
        typedArray.recycle();
        paint = new Paint();
        bounds = new RectF();

        // 使用软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Forces the next onDraw to rebuild the shader from the current bounds and hue.
     */
    private void clearShader() {
        shader = null;
        invalidate();
    }

    // 不可触摸时不分发触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuiting skips super, and so onTouchEvent, while touchable is false, and
        // returning false declines the whole gesture.
        return touchable && super.dispatchTouchEvent(ev);
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getValue() {
        return value;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (shader == null) {
            LinearGradient shaderValue = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Log.d("HSVLayer", "onDraw: hue: " + hue);
            // For example, hue 0.5 becomes 180 degrees at full saturation and value.
            int currentColor = Color.HSVToColor(new float[]{hue * 360, 1, 1});
            Log.d("HSVLayer", "onDraw: rgb: " + currentColor);
            LinearGradient shaderSaturation = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, Color.WHITE, currentColor, Shader.TileMode.CLAMP);
            // Multiplying the vertical white-to-black gradient by the horizontal white-to-hue one
            // gives white at top-left, the pure hue at top-right and black along the bottom,
            // matching how touch maps x to saturation and y to value.
            shader = new ComposeShader(shaderValue, shaderSaturation, PorterDuff.Mode.MULTIPLY);
            paint.setShader(shader);
        }

        canvas.drawRect(bounds, paint);

        if (thumb != null && showThumb) {
            Log.d("HSVLayer", "onDraw: thumb");
            // 计算拇指中心点
            int centerX = (int) (bounds.width() * saturation + bounds.left);
            // Example: saturation 0.25 with left 10 and width 200 gives centerX 60; value 0.75
            // with top 10 and height 100 gives centerY 35.
            int centerY = (int) (bounds.height() * (1f - value) + bounds.top);

            // The thumb keeps its intrinsic size and is centred on the point, so near an edge part
            // of it lies outside the bounds.
            int left = (int) (centerX - thumb.getIntrinsicWidth() / 2f);
            int top = (int) (centerY - thumb.getIntrinsicHeight() / 2f);
            int right = left + thumb.getIntrinsicWidth();
            int bottom = top + thumb.getIntrinsicHeight();
            thumb.setBounds(left, top, right, bottom);

            // 绘制拇指
            thumb.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int newLeft = getPaddingLeft();
        int newTop = getPaddingTop();
        int newRight = getWidth() - getPaddingRight();
        int newBottom = getHeight() - getPaddingBottom();

        // 边界变化时才清理shader
        if (bounds.left != newLeft || bounds.top != newTop || bounds.right != newRight || bounds.bottom != newBottom) {
            // Bounds are the area inside the padding; unchanged bounds keep the cached shader.
            bounds.set(newLeft, newTop, newRight, newBottom);
            clearShader();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zero-size bounds would divide by zero, so the event is still consumed but nothing
        // changes.
        if (bounds.width() > 0 && bounds.height() > 0) {
            // X is clamped, so dragging past an edge pins saturation at 0 or 1; x 110 with left 10
            // and width 200 gives 0.5.
            float lastSaturation = Math.min(Math.max((event.getX() - bounds.left) / bounds.width(), 0f), 1f);
            saturation = lastSaturation;
            float lastValue = 1f - Math.min(Math.max((event.getY() - bounds.top) / bounds.height(), 0f), 1f);
            // The stored value counts from the bottom, so the top-based fraction is inverted
            // before it is stored and passed to the listener.
            value = lastValue;

            invalidate();

            if (listener != null) {
                // Up and cancel both end the gesture, down starts it, and every other action, such
                // as move, reports a change.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    listener.onStop(this, lastSaturation, lastValue, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onStart(this, lastSaturation, lastValue, true);
                } else {
                    listener.onChanged(this, lastSaturation, lastValue, true);
                }
            }
        }

        // Consuming every event, including the first down, keeps the rest of the gesture coming
        // here.
        return true;
    }

    // 色相
    public void setHue(float hue) {
        // The shader must be rebuilt because its right-hand colour depends on hue.
        this.hue = hue;
        clearShader();
    }

    public void setOnChangeListener(HSVLayerListener listener) {
        this.listener = listener;
    }

    // 设置饱和度
    public void setSaturation(float saturation) {
        // The listener is called even when the clamped value is unchanged, with byUser false.
        this.saturation = Math.min(Math.max(saturation, 0f), 1f);
        invalidate();
        if (listener != null) {
            listener.onChanged(this, this.saturation, value, false);
        }
    }

    public void setShowThumb(boolean isShow) {
        showThumb = isShow;
        invalidate();
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    // 设置亮度
    public void setValue(float value) {
        this.value = Math.min(Math.max(value, 0f), 1f);
        invalidate();
        if (listener != null) {
            listener.onChanged(this, saturation, this.value, false);
        }
    }

    public interface HSVLayerListener {
        void onChanged(HSVLayer slider, float saturation, float value, boolean byUser);

        /**
         * The default does nothing, so implementers need only onChanged and onStop.
         */
        default void onStart(HSVLayer slider, float saturation, float value, boolean byUser) {
        }

        void onStop(HSVLayer slider, float saturation, float value, boolean byUser);
    }
}
