package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout that keeps touches from its children while it is disabled (the editor's top
 * bar is disabled while the compare button is held).
 */
public class InterceptConstraintLayout extends ConstraintLayout {

    public InterceptConstraintLayout(Context context) {
        super(context);
    }

    public InterceptConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, every gesture is intercepted and goes to this layout's own onTouchEvent
        // instead of the children. While enabled, the normal interception applies.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}
