/*
 * Passes two-finger gestures on to a BaseTextureView. The constructor wraps the view in a
 * GestureListener whose callbacks call onTouchMove, onPointerDown, updateCenter and onAfterDraw.
 * onTouchEvent forwards moves only while exactly two pointers are down and marks a multi-touch
 * when an extra pointer lands. When a pointer lifts or the gesture is cancelled, it ends the
 * gesture with updateCenter followed by onAfterDraw, but only if a multi-touch was seen.
 */
package app.ui2;

import android.view.MotionEvent;

import com.welnolix.perfectme.view.texture.BaseTextureView;

/**
 * 一个触摸手势输出的内部工具类
 * <p>
 * 有一个输出：GestureListener
 */
public class TouchGestureHandler {

    private GestureListener listener;
    /**
     * Set by an extra pointer landing and cleared by any up or cancel, so each multi-touch gesture
     * ends only once.
     */
    private boolean multiTouch = false;

    public TouchGestureHandler(BaseTextureView view) {
        listener = new GestureListener() {
            @Override
            public void onGestureReset() {
                view.onAfterDraw();
            }

            @Override
            public void onGestureMove(MotionEvent event, boolean useOffset, boolean ignoreMin) {
                view.onTouchMove(event, useOffset, ignoreMin);
            }

            @Override
            public void onSecondPointerDown(MotionEvent event) {
                view.onPointerDown(event);
            }

            @Override
            public void onGestureEnd() {
                view.updateCenter();
            }
        };
    }

    /**
     * 处理触摸事件
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves with one pointer or with three or more pointers are ignored. Only
                // two-finger moves reach the view, with useOffset false and ignoreMin true.
                if (listener != null && event.getPointerCount() == 2) {
                    listener.onGestureMove(event, false, true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                if (listener != null) {
                    listener.onSecondPointerDown(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // With two fingers down, lifting one sends POINTER_UP and ends the gesture. The last
            // finger's UP then finds multiTouch false and does nothing.
            case MotionEvent.ACTION_POINTER_UP:
                if (listener != null && multiTouch) {
                    listener.onGestureEnd();
                    listener.onGestureReset();
                }
                multiTouch = false;
                break;
        }
    }

    /**
     * 手势处理回调
     */
    public interface GestureListener {
        void onGestureMove(MotionEvent event, boolean useOffset, boolean ignoreMin);

        void onSecondPointerDown(MotionEvent event);

        /**
         * 多指手势结束时的回调
         */
        void onGestureEnd();

        /**
         * 手势结束后的重置回调
         */
        void onGestureReset();
    }

}
