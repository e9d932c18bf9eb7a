/*
 * Every fling and every touch event asks the callback afresh, so a screen can turn scrolling off
 * or on in the middle of a gesture. With no callback set, plain RecyclerView behaviour applies.
 */
package com.welnolix.perfectme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.RecyclerPolicy;

/**
 * The editor hub's function list. A callback may forbid flinging or touch scrolling; by default
 * both are allowed.
 */
public class CoreRecyclerView extends RecyclerView {

    public interface ScrollCallback {
        /**
         * The default answers come from RecyclerPolicy, which receives the callback itself.
         */
        default boolean allowFling() {
            return RecyclerPolicy.allowFling(this);
        }

        default boolean allowScroll() {
            return RecyclerPolicy.allowScroll(this);
        }
    }

    private ScrollCallback callback;

    public CoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoreRvCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (callback != null && !callback.allowFling()) {
            // Returning false means no fling starts, so the list stops where the finger lifted.
            return false;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (callback != null && !callback.allowScroll()) {
            // Not intercepting leaves the gesture to the children, so the list never takes over a
            // drag.
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (callback != null && !callback.allowScroll()) {
            // If the list refuses ACTION_DOWN here, it gets no further events of that gesture.
            return false;
        }
        return super.onTouchEvent(e);
    }
}
