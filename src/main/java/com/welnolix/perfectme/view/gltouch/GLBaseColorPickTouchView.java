/*
 * Forwards the touch phases reported by the base class to an optional MotionEventCallback and
 * requests a redraw around them, so a listener can drive a colour-picking magnifier. In most
 * phases the callback gets onRefresh first, then a phase-specific event: press-down sends onUp,
 * release sends onStart, reset sends onDown and end sends onCancel. Moves send the raw coordinates
 * to onMove. The view also exposes the inherited radius and a content size that is captured when
 * the window gains focus.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GLBaseColorPickTouchView extends GLBaseTouchView {

    /**
     * Optional listener. Every forwarding method checks it for null, so touch phases are still
     * handled but not reported when none is set.
     */
    private MotionEventCallback motionEventCallback;

    private float mWidth, mHeight;

    public boolean colorPicking;
    
    public GLBaseColorPickTouchView(@NonNull Context context) {
        super(context);
    }

    public GLBaseColorPickTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLBaseColorPickTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onTouchDown(MotionEvent motionEvent) {
        if (motionEventCallback != null) {
            motionEventCallback.onRefresh();
            motionEventCallback.onUp();
        }
        return true;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        invalidate();
        if (motionEventCallback != null) {
            motionEventCallback.onRefresh();
            motionEventCallback.onStart();
        }
    }

    @Override
    protected void onTouchEnd() {
        if (motionEventCallback != null) {
            motionEventCallback.onCancel();
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();

        if (motionEventCallback != null) {
            motionEventCallback.onRefresh();
        }
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        if (motionEventCallback != null) {
            motionEventCallback.onRefresh();
        }
        return true;
    }

    /**
     * Resets the inherited lastPoint to (0,0) and clears the drag flag, so the next drag does not
     * continue from an old point.
     */
    public void initMagnifier() {
        lastPoint = new PointF();
        isDragging = false;
        invalidate();
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        if (motionEventCallback != null) {
            motionEventCallback.onMove(x, y);
        }
        if (twoFingerTouch) {
            return;
        } else {
            invalidate();
        }
    }

    @Override
    protected boolean onTouchReset(MotionEvent motionEvent) {
        super.onTouchReset(motionEvent);
        if (motionEventCallback != null) {
            motionEventCallback.onRefresh();
            motionEventCallback.onDown();
        }
        return true;
    }

    public float getMHeight() {
        return mHeight;
    }

    public float getMWidth() {
        return mWidth;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            mWidth = getWidth() - baseSurface.offsetX * 2;
            mHeight = getHeight() - baseSurface.offsetY * 2;
        }
    }

    public interface MotionEventCallback {

        void onStart();

        void onMove(float x, float y);

        void onUp();

        void onCancel();

        void onDown();

        void onRefresh();
    }

    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        this.motionEventCallback = motionEventCallback;
    }

    /**
     * Writes the inherited radius and redraws so the new size shows at once.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
