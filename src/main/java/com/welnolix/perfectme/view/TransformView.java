/*
 * Each touch override forwards one phase of a gesture to the inherited onTouchListener. Every
 * phase after the down goes through only if the listener's answer to that down was true.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * touch down时询问是否接受触摸事件，如果接受，后续所有事件都传给监听器，否则不再接收
 */
public class TransformView extends BaseTouchView {
    public boolean moveEnabled;
    /**
     * Holds the answer to the last onTouchDown and stays until the next down, so move, pointer, up
     * and cancel events of one gesture all see the same value.
     */
    public boolean touchAccepted;

    public TransformView(@NonNull Context context) {
        super(context);
    }

    public TransformView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void touchCancel(MotionEvent event) {
        // A listener that declined the down never gets a cancel for that gesture.
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onTouchCancel(event);
        }
    }

    @Override
    public boolean touchDown(MotionEvent event) {
        if (onTouchListener != null) {
            touchAccepted = onTouchListener.onTouchDown(event);
        }
        // Returns true whatever the listener answered; only the forwarding of later phases depends
        // on the answer.
        return true;
    }

    @Override
    public void touchMoved(MotionEvent event) {
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onTouchMoved(event);
        }
    }

    @Override
    public void touchPointerDown(MotionEvent event) {
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onPointerDown(event);
        }
    }

    @Override
    public void touchPointerMoved(MotionEvent event) {
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onPointerMoved(event);
        }
    }

    @Override
    public void touchPointerUp(MotionEvent event) {
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onPointerUp(event);
        }
    }

    @Override
    public void touchUp(MotionEvent event) {
        if (onTouchListener != null && touchAccepted) {
            onTouchListener.onTouchUp(event);
        }
    }
}
