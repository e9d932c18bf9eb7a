/*
 * RecyclerView that, on every scroll, turns its range of fully visible items into one tab position
 * and reports it to an optional callback. Near the start it reports 0, near the end the last item,
 * and otherwise the middle of the range. Nothing is reported unless an adapter is set and the
 * layout manager is a LinearLayoutManager.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TabRecyclerView extends RecyclerView {

    private OnTabChangedListener callback;

    public TabRecyclerView(@NonNull Context context) {
        super(context);
        initScrollListener();
    }

    public TabRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public TabRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    public void setCallback(OnTabChangedListener callback) {
        this.callback = callback;
    }

    private void initScrollListener() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (callback == null) {
                    return;
                }
                if (getAdapter() != null && getLayoutManager() instanceof LinearLayoutManager) {
                    // Both calls return RecyclerView.NO_POSITION, which is -1, when no item is
                    // fully visible; -1 is at most 2, so 0 is reported.
                    int leftVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int rightVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // Integer midpoint rounded down; for example items 4 to 9 give 4 + 5 / 2 = 6.
                    int centerVisibleItemPosition = leftVisibleItemPosition + (rightVisibleItemPosition - leftVisibleItemPosition) / 2;

                    // With 20 items: left 2 reports 0; right 17 or more reports 19; left 5 and
                    // right 10 report 7. The start test comes first, so a short list that meets
                    // both tests reports 0.
                    if (leftVisibleItemPosition <= 2) {
                        callback.onTabSelected(0);
                    } else if (rightVisibleItemPosition >= getAdapter().getItemCount() - 3) {
                        callback.onTabSelected(getAdapter().getItemCount() - 1);
                    } else {
                        callback.onTabSelected(centerVisibleItemPosition);
                    }
                }

            }
        });
    }

    public interface OnTabChangedListener {
        void onTabSelected(int position);
    }
}
