/*
 * ViewPager whose interception of touches from its pages can be switched off, so that a drag a
 * child has started is not taken over by the pager.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager {
    public ScrollableViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True keeps normal ViewPager behaviour.
     */
    private boolean canIntercept = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canIntercept) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置 ViewPager 是否需要  scroll
     */
    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }
}
