/*
 * Provides a ViewPager that reports quick taps through TapListener, always smooth-scrolls when
 * setCurrentItem(int) is called, and never intercepts touches from its children.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    public boolean swipeEnabled;

    //定义单击事件的接口
    public interface TapListener {
        void onTap();
    }

    /**
     * Optional; taps are detected but nothing is reported while it is null.
     */
    private TapListener tapListener;

    private float lastDownX;
    private long lastDownTime;


    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getX();
                lastDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                // A tap is an up within 300 ms and less than 50 px horizontally from the down;
                // vertical movement is not checked. For example, down at x=100 and up at x=140
                // after 200 ms counts as a tap. The event still goes to the pager afterwards.
                if (currentTime - lastDownTime < 300 && tapListener != null && Math.abs(ev.getX() - lastDownX) < 50) {
                    tapListener.onTap();
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setCallBack(TapListener tapListener) {
        this.tapListener = tapListener;
    }


    @Override
    public void setCurrentItem(int item) {
        // The single-argument call is routed to the animated variant.
        super.setCurrentItem(item, true);
    }

    //不拦截触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so a drag that a child handles is not taken over for paging; the pager
        // only receives touches its children do not consume.
        return false;
    }
}
