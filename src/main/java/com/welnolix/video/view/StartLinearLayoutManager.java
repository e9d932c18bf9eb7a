/*
 * Makes a LinearLayoutManager whose smooth scrolls stop with the target item's start edge a set
 * distance past the list's start edge. Each smoothScrollToPosition creates a scroller holding the
 * current extra distance, so a new value applies only to scrolls started afterwards.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class StartLinearLayoutManager extends LinearLayoutManager {

    private int appendStartDistance;

    public StartLinearLayoutManager(Context context) {
        super(context);

    }

    public StartLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public StartLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAppendStartDistance(int val) {
        appendStartDistance = val;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The offset is copied into the scroller, so changing it partway through does not affect a
        // scroll already under way.
        CenterLinearSmoothScroller linearSmoothScroller = new CenterLinearSmoothScroller(recyclerView.getContext(), appendStartDistance);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    private static class CenterLinearSmoothScroller extends LinearSmoothScroller {

        private int appendStart;

        public CenterLinearSmoothScroller(Context context, int appendStart) {
            super(context);
            this.appendStart = appendStart;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Ignores the snap preference and the end edges. Example: boxStart 0, appendStart 40,
            // viewStart 300 gives -260, which moves the view back so it starts 40px in.
            return (boxStart + appendStart) - viewStart;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
