/*
 * Touch-routing base layout: onTouchEvent splits each event by its masked action and hands it to
 * one hook per phase, which subclasses implement. For a down event the return value comes from
 * touchDown, so the subclass decides whether Android keeps sending the rest of that gesture here.
 * Every other action returns what ConstraintLayout's own handler answered. A TouchListener with
 * matching callbacks and a public field to hold one are also declared.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseTouchView extends ConstraintLayout {
    public BaseTouchView(@NonNull Context context) {
        super(context);
    }

    public BaseTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListener onTouchListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called once before dispatch; its result is kept for the return value.
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means this view receives no further events of the gesture.
                return touchDown(event);

            case MotionEvent.ACTION_MOVE:
                // Exactly two pointers count as a two-finger move; one pointer, or three and more,
                // go to touchMoved.
                if (event.getPointerCount() == 2) {
                    touchPointerMoved(event);
                } else {
                    touchMoved(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchPointerDown(event);
                break;

            case MotionEvent.ACTION_UP:
                touchUp(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchCancel(event);
                break;
        }
        return handled;
    }

    public abstract boolean touchDown(MotionEvent event);

    /**
     * An optional hook with an empty default, unlike the other phase hooks, which are abstract.
     */
    public void touchCancel(MotionEvent event) {

    }

    public abstract void touchMoved(MotionEvent event);

    public abstract void touchPointerDown(MotionEvent event);

    public abstract void touchPointerMoved(MotionEvent event);

    public abstract void touchPointerUp(MotionEvent event);

    public abstract void touchUp(MotionEvent event);

    public interface TouchListener {
        boolean onTouchDown(MotionEvent event);

        void onTouchMoved(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onTouchCancel(MotionEvent event);

        void onPointerDown(MotionEvent event);

        void onPointerMoved(MotionEvent event);

        void onPointerUp(MotionEvent event);
    }

    /**
     * The parameter type differs from View's OnTouchListener, so this overloads rather than
     * overrides View.setOnTouchListener; the listener lands in the public onTouchListener field.
     */
    public void setOnTouchListener(TouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
}
