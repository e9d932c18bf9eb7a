/*
 * A touch view that adds no behaviour to its base class: drawing goes straight to the base, and
 * every touch-down is answered with true.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GLSmoothTouchView extends GLBaseFaceTouchView {

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // Returns true without reading the event, so each down event is reported as handled.
        return true;
    }

    public GLSmoothTouchView(Context context) {
        super(context);
    }

    public GLSmoothTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLSmoothTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
