/*
 * Static helper taking a BaseTouchView touch listener and a motion event.
 */
package com.welnolix.perfectme.view;

import android.view.MotionEvent;

public final class TouchDispatcher {

    public static void dispatchTouch(BaseTouchView.TouchListener L, MotionEvent e)
    {

    }
}
