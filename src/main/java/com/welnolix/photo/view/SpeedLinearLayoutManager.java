package com.welnolix.photo.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager (never reversed) whose smooth scrolls run at a fixed, slower speed than
 * the default one.
 */
public class SpeedLinearLayoutManager extends LinearLayoutManager {

    public SpeedLinearLayoutManager(Context context, int orientation) {
        // The false fixes the layout as not reversed; callers choose only the orientation.
        super(context, orientation, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made per call, and startSmoothScroll stops any smooth scroll still
        // running before this one starts.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // Example: at 480 dpi this is about 0.21 ms per pixel, so a 1000 px scroll takes about
            // 208 ms.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 100 ms per inch, as the editor's other list scrollers use.
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
