/*
 * Turns MotionEvents into one-finger down, drag and up callbacks, and two-finger pan, pinch and
 * rotate deltas. onTouchEvent keeps the current and previous positions of the first two pointers
 * in shared arrays. Each move compares current with previous, and at the end of every event the
 * current positions are copied into the previous ones, so deltas are per event rather than since
 * the finger went down. Subclasses implement the callbacks and may override allowMultiTouch and
 * onTouchCancel. Every event is reported as handled.
 */
package gesture;

import android.view.MotionEvent;

import com.welnolix.video.view.operate.utils.MathUtils;

/**
 * Handles Android touch gesture
 * <li>{@link #onDown(float, float)}</li>
 * <li>{@link #onUp(float, float, boolean)}</li>
 * <li>{@link #onDrag(float, float, float, float)}</li>
 * <li>{@link #onTwoFingerStart()}</li>
 * <li>{@link #onTwoFingerTransform(float, float, float, float, float, float)}</li>
 * <li>{@link #onSecondFingerLifted(float, float, float, float)}</li>
 */
public abstract class TouchGestureHandler {

    /**
     * 按下时间
     */
    protected long lastDownTime;
    /**
     * 按下位置 for judge tap
     */
    protected final float[] startPoint = new float[2];
    /**
     * Positions from the end of the previous event; MOVE deltas are measured against these.
     */
    protected final float[] prevFirstPoint = new float[2];
    protected final float[] prevSecondPoint = new float[2];
    protected final float[] firstPoint = new float[2];
    protected final float[] secondPoint = new float[2];
    /**
     * Pointer ids from the last ACTION_DOWN or second-finger down. Positions themselves are read
     * by pointer index 0 and 1.
     */
    protected int primaryPointerId;
    protected int secondaryPointerId;
    /**
     * whether handle tap event
     */
    private boolean tapEnabled = true;

    protected abstract void onDown(float x, float y);

    protected abstract void onUp(float x, float y, boolean isTap);

    protected abstract void onDrag(float x, float y, float dx, float dy);

    protected abstract void onTwoFingerStart();

    protected abstract void onSecondFingerLifted(float cx1, float cy1, float cx2, float cy2);

    protected abstract void onTwoFingerTransform(float dx, float dy, float cx, float cy, float scale, float angle);

    /**
     * Returning false makes every move a one-finger drag and ignores second-finger lifts.
     */
    protected boolean allowMultiTouch() {
        return true;
    }

    protected void onTouchCancel(float x, float y) {
    }

    /**
     * 手势事件处理
     *
     * @return whether the event has been handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(0);
                lastDownTime = System.currentTimeMillis();
                firstPoint[0] = prevFirstPoint[0] = startPoint[0] = event.getX(0);
                firstPoint[1] = prevFirstPoint[1] = startPoint[1] = event.getY(0);
                onDown(firstPoint[0], firstPoint[1]);
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - lastDownTime;
                // Uses firstPoint as left by the last MOVE, not the up event's coordinates. A tap
                // needs both axes within 5 px of the down point: down (100,100) and last (104,97)
                // is a tap, (106,100) is not. Duration is only compared with Integer.MAX_VALUE ms.
                boolean isTap = tapEnabled && duration <= Integer.MAX_VALUE
                        && Math.abs(firstPoint[0] - startPoint[0]) <= 5
                        && Math.abs(firstPoint[1] - startPoint[1]) <= 5;
                onUp(firstPoint[0], firstPoint[1], isTap);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Reports pointer index 0's position.
                onTouchCancel(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                firstPoint[0] = event.getX(0);
                firstPoint[1] = event.getY(0);
                // Uses pointer indices 0 and 1, not the stored ids, so a third finger is never
                // tracked.
                if (pointerCount > 1 && allowMultiTouch()) {
                    // 多点触摸移动：先处理再更新线段
                    secondPoint[0] = event.getX(1);
                    secondPoint[1] = event.getY(1);

                    float prevX1 = prevFirstPoint[0];
                    float prevX2 = prevSecondPoint[0];
                    float prevY1 = prevFirstPoint[1];
                    float prevY2 = prevSecondPoint[1];

                    float currX1 = firstPoint[0];
                    float currX2 = secondPoint[0];
                    float currY1 = firstPoint[1];
                    float currY2 = secondPoint[1];

                    float currCx = (currX1 + currX2) / 2.0f;
                    float currCy = (currY1 + currY2) / 2.0f;

                    // 移动的距离
                    float dx = currCx - (prevX1 + prevX2) / 2.0f;
                    // Pan is the movement of the midpoint. Prev points (0,0),(100,0) and current
                    // (10,0),(110,0) give dx 10.
                    float dy = currCy - (prevY1 + prevY2) / 2.0f;
                    // 缩放的距离
                    float prevDist = MathUtils.distance(prevX1, prevY1, prevX2, prevY2);
                    float currDist = MathUtils.distance(currX1, currY1, currX2, currY2);
                    // Pinch ratio: a finger distance going from 100 to 120 gives scale 1.2.
                    float scale = currDist / prevDist;
                    // 旋转的角度
                    float prevRad = MathUtils.calcDegree(prevX1, prevY1, prevX2, prevY2);
                    float currRad = MathUtils.calcDegree(currX1, currY1, currX2, currY2);
                    // 判断角度是否跨越360度
                    if (prevRad > 90 && currRad < -90) {
                        currRad += 360;
                    } else if (prevRad < -90 && currRad > 90) {
                        currRad -= 360;
                    }
                    float angle = currRad - prevRad;
                    // 只有产生变化时才响应
                    if (dx != 0 || dy != 0 || Math.abs(scale - 1.0f) > 1e-6f || Math.abs(angle) > 1e-6f) {
                        onTwoFingerTransform(dx, dy, currCx, currCy, scale, angle);
                    }
                } else {
                    // 单点触摸移动
                    float dx = firstPoint[0] - prevFirstPoint[0];
                    float dy = firstPoint[1] - prevFirstPoint[1];
                    if (dx != 0 || dy != 0) {
                        onDrag(prevFirstPoint[0], prevFirstPoint[1], dx, dy);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the transition to exactly two pointers starts a two-finger gesture. The
                // end-of-event copy stores these as the previous positions, so the first move
                // measures from here.
                if (pointerCount == 2) {
                    // 按下第二根手指后再处理
                    primaryPointerId = event.getPointerId(0);
                    secondaryPointerId = event.getPointerId(1);
                    firstPoint[0] = event.getX(0);
                    firstPoint[1] = event.getY(0);
                    secondPoint[0] = event.getX(1);
                    secondPoint[1] = event.getY(1);
                    onTwoFingerStart();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 不允许多点触摸时，不处理第二根手指的抬起事件
                if (pointerCount > 1 && allowMultiTouch()) {
                    // getActionIndex identifies the lifting pointer. If it is the primary one, the
                    // remaining finger takes over as first, so later drags continue from its
                    // position without a jump.
                    if (event.getPointerId(event.getActionIndex()) == primaryPointerId) {
                        // 抬起第一根手指后，把第二根手指变为第一根手指
                        float cx1 = secondPoint[0];
                        float cy1 = secondPoint[1];
                        float cx2 = firstPoint[0];
                        float cy2 = firstPoint[1];
                        System.arraycopy(secondPoint, 0, firstPoint, 0, 2);
                        primaryPointerId = secondaryPointerId;
                        onSecondFingerLifted(cx1, cy1, cx2, cy2);
                    } else {
                        // 抬起第二根手指
                        float cx1 = firstPoint[0];
                        float cy1 = firstPoint[1];
                        float cx2 = secondPoint[0];
                        float cy2 = secondPoint[1];
                        onSecondFingerLifted(cx1, cy1, cx2, cy2);
                    }
                }
                break;
        }
        // prevSecondPoint is updated only while two or more pointers are down, so it holds the
        // last two-finger position after a lift.
        if (pointerCount > 1) {
            System.arraycopy(secondPoint, 0, prevSecondPoint, 0, 2);
        }
        System.arraycopy(firstPoint, 0, prevFirstPoint, 0, 2);
        return true;
    }
}
