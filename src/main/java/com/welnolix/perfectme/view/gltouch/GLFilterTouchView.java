/*
 * Turns horizontal gestures into previous/next filter selections. At scale one, a quick
 * single-finger drag more than 100 px from its down point fires once per gesture; on release, an
 * image pulled more than 300 px past an edge fires if that direction is allowed, and its zoom is
 * animated back. Every selection passes through notifySelect, which ignores calls within 400 ms of
 * the last one.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GLFilterTouchView extends GLBaseTouchView {

    public interface SelectCallback {
        void onSelect(boolean prev);
    }

    private SelectCallback callback;

    /**
     * Sentinel for downX meaning no swipe is pending; it is set after a switch and on release or
     * reset, so one gesture switches at most once.
     */
    private int noValue = 10086;
    private float downX;
    private long downTime;
    private long lastSelectTime;
    private int switchThreshold = 100;
    private int edgeThreshold = 300;
    public boolean canSwitchPrev = true;
    public boolean canSwitchNext = false;

    public GLFilterTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // switches the filter when the image was dragged far enough past an edge
    private void initMagnifier() {
        // left is the screen x of the image's left edge. offset is how far an edge sits inside its
        // rest position: a left edge right of offsetX gives a negative value, a right edge short
        // of width - offsetX a positive one; offset 350 with canSwitchPrev calls
        // notifySelect(true, -350).
        float width = baseSurface.getWidth() - baseSurface.offsetX * 2;
        float left = baseSurface.getWidth() / 2f + baseSurface.getTranslationX() - width / 2 * baseSurface.scale;
        float offset = 0;
        if (left > baseSurface.offsetX) {
            offset = baseSurface.offsetX - left;
        } else if (baseSurface.getWidth() - baseSurface.offsetX > left + width * baseSurface.scale) {
            offset = (baseSurface.getWidth() - baseSurface.offsetX) - (left + width * baseSurface.scale);
        }
        if ((offset > edgeThreshold && canSwitchPrev) || (offset < -edgeThreshold && canSwitchNext)) {
            notifySelect(true, -offset);
        }
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        // Base pan/zoom handling is on only when zoomed in, so at scale one drags act as swipes.
        touchEnabled = baseSurface == null || !baseSurface.isScaleOne();
        downX = x;
        downTime = System.currentTimeMillis();
        return super.onTouchStart(x, y);
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        long time = System.currentTimeMillis() - downTime;
        // Only moves within 800 ms of touch-down count as a swipe.
        if (!twoFingerTouch
                && downX != noValue
                && callback != null
                && time < 800
                && baseSurface.isScaleOne()) {
            maybeSwitch(x - downX);
        }
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        downX = noValue;
        super.onTouchRelease(x, y);
        if (!twoFingerTouch) {
            initMagnifier();
        }
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    private void maybeSwitch(float dx) {
        // dx 150 calls notifySelect(false, -150), which reports true; dx -150 passes 150, which
        // reports false.
        if (dx > switchThreshold || dx < -switchThreshold) {
            downX = noValue;
            notifySelect(false, -dx);
        }
    }

    public void setSwitchFlags(boolean canPrev, boolean canNext) {
        Log.e("onSelectFilter", canPrev + "," + canNext);
        canSwitchPrev = canPrev;
        canSwitchNext = canNext;
    }

    public void notifySelect(boolean recover, float offset) {
        if (System.currentTimeMillis() - lastSelectTime > 400) {
            // A rightward swipe or pull arrives with a negative offset and reports true here.
            callback.onSelect(offset < switchThreshold);
            lastSelectTime = System.currentTimeMillis();
            // After a pull-past-edge switch, autoBounce is turned off and the zoom is animated
            // back to its reset state.
            if (recover) {
                autoBounce = false;
                animateResetZoom();
            }
        }
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        downX = noValue;
        return super.onTouchReset(event);
    }
}
