/*
 * Touch callbacks: raw begin, cancel and release events, plus down, move and up coordinates.
 */
package app.brush;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouchBegin(MotionEvent event);
    boolean onTouchDown(float x, float y);
    void onTouchMove(float x, float y);
    void onTouchUp(float x, float y);
    boolean onTouchCancel(MotionEvent event);
    void onTouchRelease(MotionEvent event);
}
