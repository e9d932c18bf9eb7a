package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Plain touch layer over a texture view for screens whose tools sit in their own operate views:
 * it only pans and pinches the image (one-finger pan can be turned off) and tells the listener
 * when a touch starts.
 */
public class GLSimpleTouchView extends ZoomTouchView {

    public interface TouchListener {
        void onTouchStart();
    }

    private boolean canSingleMove = true;
    private TouchListener touchListener;

    public GLSimpleTouchView(Context context) {
        super(context);
    }

    public GLSimpleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLSimpleTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanSingleMove(boolean canSingleMove) {
        this.canSingleMove = canSingleMove;
    }

    public void setOperateViewListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        if (touchListener != null) touchListener.onTouchStart();
        // Whether one finger pans is read again on every touch.
        touchEnabled = canSingleMove;
        // Returning false reports that no tool took the touch, so the base view's pan and pinch
        // handle it.
        return false;
    }

    @Override
    protected void onTouchMove(float x, float y) {
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        // Nothing here can refuse a pinch.
        return true;
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {
    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        // Nothing here can refuse the end of a gesture.
        return true;
    }

    @Override
    protected void onTouchUp(float x, float y) {
    }

    @Override
    protected void onBounceEnd() {
    }
}
