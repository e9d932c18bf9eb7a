/*
 * ConstraintLayout that can take touches away from its children and pass its own touches to a
 * listener. While intercepting, onInterceptTouchEvent takes every event inside interceptRect, or
 * anywhere when the rect is null. Otherwise, events reaching onTouchEvent go to the listener's
 * handleTouch. dispatchTouchEvent clears touchConsumed for each event and, after a handled up
 * event that handleTouch did not consume, calls onTouchUp. setInterceptMoment blocks touches for a
 * while, using detachCount as a token so that a stale timer never unblocks.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class XConstraintLayout extends ConstraintLayout {
    private boolean intercepting = false;
    private boolean touchConsumed = false;
    private TouchListener touchListener;

    /**
     * Area where interception applies; null means the whole layout.
     */
    private Rect interceptRect;
    /**
     * Counter used as a token. Detaching and each setInterceptMoment call increase it, which voids
     * any pending unblock.
     */
    private int detachCount;

    public XConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isInInterceptRect(MotionEvent ev) {
        if (interceptRect == null) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        return interceptRect.contains(x, y);
    }

    /**
     * The rect is kept only while intercepting, so turning interception off always resets the area
     * to the whole layout.
     */
    public void setInterceptArea(boolean intercepting, Rect interceptRect) {
        this.intercepting = intercepting;
        this.interceptRect = intercepting ? interceptRect : null;
    }

    /**
     * Reports the up event to the listener unless its touch handler already consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchConsumed = false;
        boolean result = super.dispatchTouchEvent(ev);
        if (result && ev.getAction() == MotionEvent.ACTION_UP && touchListener != null && !touchConsumed) {
            touchListener.onTouchUp(ev);
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        detachCount++;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (intercepting && isInInterceptRect(ev)) || super.onInterceptTouchEvent(ev);
    }

    /**
     * While intercepting, the listener is skipped and the event goes to the default handling.
     * Otherwise, the listener's return value both decides handling and is kept so
     * dispatchTouchEvent can skip onTouchUp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!intercepting && touchListener != null) {
            touchConsumed = touchListener.handleTouch(ev);
            return touchConsumed;
        }
        return super.onTouchEvent(ev);
    }

    public void setIntercept(boolean intercepting) {
        setInterceptArea(intercepting, null);
    }

    /**
     * Starts interception and schedules its end after cooldownMs. Example: a call at 0 ms with 500
     * ms, then another at 300 ms. The first timer sees a newer token and does nothing, and the
     * second clears interception at 800 ms. A detach before the timer fires also keeps it from
     * running.
     */
    public void setInterceptMoment(long cooldownMs) {
        int currentDetachCount = ++detachCount;
        setIntercept(true);
        postDelayed(() -> {
            if (currentDetachCount == detachCount && isAttachedToWindow()) {
                setIntercept(false);
            }
        }, cooldownMs);
    }

    public void setXTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onTouchUp(MotionEvent ev);
        boolean handleTouch(MotionEvent ev);
    }
}
