/*
 * Turns raw MotionEvents into down, tap, up and transform callbacks. A press stays pending until
 * the first pointer moves past the system touch slop. After that, each move reports the drag
 * delta, or with two or more pointers the midpoint shift, distance ratio and angle change between
 * the two tracked pointers. A release while still pending and within the slop also counts as a
 * tap. Pointer count changes are reported before the action is handled, and every event ends with
 * the listener's onTouch, whose result is returned.
 */
package app.brush;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchGestureDetector {
    private final Listener listener;
    /**
     * Distance in pixels a finger may drift before a press becomes a drag.
     */
    private final int touchSlop;
    private int state = 0; // 0: idle, 1: pending, 2: moving
    /**
     * Ids of the pointers tracked for transforms; -1 makes updatePointers pick again from the next
     * move.
     */
    private int primaryId = -1;
    private int secondaryId = -1;
    private int pointerCount = 0;
    private final PointF downPoint = new PointF();
    /**
     * Positions from the previous move, used as the base for the next delta.
     */
    private final PointF lastPrimary = new PointF();
    private final PointF lastSecondary = new PointF();
    private MotionEvent lastEvent;

    public TouchGestureDetector(Context context, Listener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Runs only in state 2. Pointers are refreshed first, so newly picked ids start from their
     * current positions and give a zero delta.
     */
    private void handleMove(MotionEvent event) {
        updatePointers(event);
        if (event.getPointerCount() >= 2) {
            int firstIndex = event.findPointerIndex(primaryId);
            int secondIndex = event.findPointerIndex(secondaryId);
            float firstX = event.getX(firstIndex);
            float firstY = event.getY(firstIndex);
            float secondX = event.getX(secondIndex);
            float secondY = event.getY(secondIndex);

            // Midpoint shift is half the change in summed coordinates, e.g. pointers moving from
            // (0,0),(100,0) to (10,0),(110,0) give (120 - 100) / 2 = 10.
            float midDx = (firstX + secondX - (lastPrimary.x + lastSecondary.x)) / 2.0F;
            float midDy = (firstY + secondY - (lastPrimary.y + lastSecondary.y)) / 2.0F;

            // Ratio of the current spread to the previous one, e.g. 150 / 100 = 1.5 for a pinch
            // outward.
            float scale = distance(firstX, firstY, secondX, secondY) /
                    distance(lastPrimary.x, lastPrimary.y, lastSecondary.x, lastSecondary.y);

            // Change in radians of the angle of the vector from the second pointer to the first.
            float rotation = angleBetween(firstX, firstY, secondX, secondY) -
                    angleBetween(lastPrimary.x, lastPrimary.y, lastSecondary.x, lastSecondary.y);

            listener.onTransform(midDx, midDy, scale, rotation);
            lastPrimary.set(firstX, firstY);
            lastSecondary.set(secondX, secondY);
        } else {
            // With a single pointer, reports the plain drag delta with scale 1 and rotation 0.
            int index = event.findPointerIndex(primaryId);
            float x = event.getX(index);
            float y = event.getY(index);
            float dx = x - lastPrimary.x;
            float dy = y - lastPrimary.y;
            listener.onTransform(dx, dy, 1.0F, 0.0F);
            lastPrimary.set(x, y);
        }
    }

    private float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.atan2(y1 - y2, x1 - x2);
    }

    /**
     * Forces fresh ids and base positions on the next move, so adding or lifting a finger does not
     * show up as a jump.
     */
    private void resetPointers() {
        primaryId = -1;
        secondaryId = -1;
    }

    /**
     * Keeps the current ids while the event still contains them; otherwise it takes the pointers
     * at indices 0 and 1 and rebases their positions. With one pointer, the secondary id is
     * dropped.
     */
    private void updatePointers(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            int firstIndex = event.findPointerIndex(primaryId);
            int secondIndex = event.findPointerIndex(secondaryId);
            if (firstIndex < 0 || secondIndex < 0) {
                primaryId = event.getPointerId(0);
                secondaryId = event.getPointerId(1);
                lastPrimary.set(event.getX(0), event.getY(0));
                lastSecondary.set(event.getX(1), event.getY(1));
            }
        } else {
            int primaryIndex = event.findPointerIndex(primaryId);
            if (primaryIndex < 0) {
                primaryId = event.getPointerId(0);
                lastPrimary.set(event.getX(0), event.getY(0));
            }
            secondaryId = -1;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        lastEvent = event;
        float x = event.getX();
        float y = event.getY();

        // Reported before the action is handled, including the first down (0 to 1).
        if (event.getPointerCount() != pointerCount) {
            pointerCount = event.getPointerCount();
            listener.onPointerCount(pointerCount);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = 1;
                downPoint.set(x, y);
                listener.onDown(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // A pending press becomes a drag once it is more than touchSlop from the down
                // point.
                if (state == 1 && distance(x, y, downPoint.x, downPoint.y) > touchSlop) {
                    state = 2;
                    lastPrimary.set(x, y);
                }
                if (state == 2) {
                    handleMove(event);
                }
                // Moves return here; every other action reaches the same single onTouch call after
                // the switch.
                return listener.onTouch(event);

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                resetPointers();
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up: onUp always fires, and onTap fires only if the press
            // never became a drag and ended within the slop.
            case MotionEvent.ACTION_UP:
                listener.onUp(x, y);
                if (state == 1 && distance(x, y, downPoint.x, downPoint.y) <= touchSlop) {
                    listener.onTap(x, y);
                }
                state = 0;
                resetPointers();
                break;
        }

        return listener.onTouch(event);
    }

    /**
     * onTransform deltas are in event pixels, scale is a ratio and rotation is in radians.
     */
    public interface Listener {
        void onDown(float x, float y);

        void onTransform(float dx, float dy, float scale, float rotation);

        void onTap(float x, float y);

        void onUp(float x, float y);

        boolean onTouch(MotionEvent event);

        void onPointerCount(int count);
    }
}
