/*
 * Static entry points that each take a TouchGestureDetector.Listener plus a gesture's values (a
 * point, a transform or a pointer count); dispatchTouch returns true for any event, and the others
 * do nothing with their arguments.
 */
package app.brush;

import android.view.MotionEvent;

public abstract class GestureUtil {
    public static boolean dispatchTouch(TouchGestureDetector.Listener listener, MotionEvent event) {
        return true;
    }

    public static void dispatchTransform(TouchGestureDetector.Listener listener, float tx, float ty, float scale, float rotation) {

    }

    public static void dispatchPointerCount(TouchGestureDetector.Listener listener, int count) {

    }

    public static void dispatchDown(TouchGestureDetector.Listener listener, float x, float y) {

    }

    public static void dispatchTap(TouchGestureDetector.Listener listener, float x, float y) {

    }

    public static void dispatchUp(TouchGestureDetector.Listener listener, float x, float y) {

    }
}
