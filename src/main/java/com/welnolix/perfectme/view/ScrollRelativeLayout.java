/*
 * ScrollView that passes each vertical scroll change to one optional listener and reports move
 * events as not consumed.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollRelativeLayout extends ScrollView {

    public ScrollRelativeLayout(Context context) {
        super(context);
    }

    public ScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnScrollChangedListener scrollListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The ScrollView always handles the event first, so scrolling still works; only the
        // returned value is changed, false for ACTION_MOVE and true for everything else.
        super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return true;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Only the vertical positions are passed on; horizontal changes are ignored.
            scrollListener.onScroll(t, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScroll(int newY, int oldY);
    }
}
