package com.welnolix.perfectme.view.touch.gesture;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One-finger gesture helper with empty hooks: subclasses override the ones they need. onDrag gets
 * the distance from the down point and the step since the last move; a second finger ends the
 * drag. Positions are in the coordinates of the view that passes its events.
 */
public class EmptyTouchGestureHandler {

    private float downX, downY, lastX, lastY;
    private long downTime;
    private boolean multiTouch;

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // State is reset only here, at the start of each gesture.
                multiTouch = false;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                downTime = event.getEventTime();
                onPointerDown(downX, downY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger has come down, the rest of the gesture reports neither
                // drags nor onUp, even after that finger lifts.
                if (!multiTouch) {
                    multiTouch = true;
                    onSecondPointerDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch) {
                    float x = event.getX(), y = event.getY();
                    // The first pair is the offset from the down point and the second the step
                    // since the previous move; on the first move both are equal.
                    onDrag(x - downX, y - downY, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported through onUp like a lift.
            case MotionEvent.ACTION_CANCEL:
                if (!multiTouch) {
                    // A long press is judged only by the time from down to up, not by how far the
                    // finger moved.
                    boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    onUp(event.getX() - downX, event.getY() - downY, longPress);
                }
                break;
        }
        return true;
    }

    protected void onPointerDown(float rawX, float rawY) {
    }

    protected void onDrag(float dx, float dy, float offsetX, float offsetY) {
    }

    protected void onUp(float dx, float dy, boolean longPress) {
    }

    protected void onSecondPointerDown() {
    }
}
