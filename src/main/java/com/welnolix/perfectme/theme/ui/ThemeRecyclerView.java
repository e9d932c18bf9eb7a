/*
 * Two-column vertical staggered grid that preloads item resources as the user scrolls. A
 * PagePreloader is fed by a provider built from the visible positions and from ResourceCallback
 * paths. It starts from position 0 shortly after setResCallback, from the first visible position
 * whenever scrolling stops, and around a given card in updateSectionForItem. The nested
 * ItemDecoration spaces the two columns.
 */
package com.welnolix.perfectme.theme.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.preload.PagePreloader;
import app.preload.ViewSupplier;
import app.util7.DensityUtil;

public class ThemeRecyclerView extends RecyclerView {
    private ResourceCallback resCallback;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Reused buffer for the layout manager's per-column visible positions. It is created on first
     * use with one slot per column, and both getters overwrite it.
     */
    private int[] visiblePositions;
    private PagePreloader sectionHelper;

    public ThemeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private int[] getFirstVisiblePositions() {
        visiblePositions = layoutManager.findFirstVisibleItemPositions(visiblePositions);
        return visiblePositions;
    }

    private int[] getLastVisiblePositions() {
        visiblePositions = layoutManager.findLastVisibleItemPositions(visiblePositions);
        return visiblePositions;
    }

    private void createSectionHelper() {
        sectionHelper = new PagePreloader(getContext(), new PagePreloader.PageProvider() {
            @Override
            public int getCount() {
                // The count is the largest last-visible position across the columns, for example
                // 10 when the columns end at 9 and 10.
                return maxPosition(getLastVisiblePositions());
            }

            @Override
            public int getStartPage() {
                return minPosition(getFirstVisiblePositions());
            }

            @Override
            public String getFirstUrl(int position) {
                return resCallback != null ? resCallback.getResPath(position) : null;
            }

            @Override
            public String getSecondUrl(int position) {
                return resCallback != null ? resCallback.getThumbPath(position) : null;
            }

            @Override
            public ViewSupplier getPageView(int position) {
                // Only attached card rows count as pages; banner, title or detached positions give
                // null.
                ViewHolder viewHolder = ThemeRecyclerView.this.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof ItemHolder) {
                    return (ViewSupplier) viewHolder;
                }
                return null;
            }
        });
    }
    
    private void initLayout() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        // The unqualified name resolves to this class's nested ItemDecoration, which hides the
        // inherited RecyclerView.ItemDecoration.
        addItemDecoration(new ItemDecoration());
        createSectionHelper();
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Called for its side effect of refreshing visiblePositions, which the next
                    // line reads. With first visible positions [4, 5], preloading starts at 4. A
                    // column with nothing visible reports -1 (RecyclerView.NO_POSITION), and that
                    // -1 becomes the minimum.
                    getFirstVisiblePositions();
                    int start = minPosition(visiblePositions);
                    sectionHelper.preloadFromIndex(start);
                }
            }
        });
    }

    private int maxPosition(int[] positions) {
        int maxSize = Integer.MIN_VALUE;
        for (int pos : positions) {
            maxSize = Math.max(maxSize, pos);
        }
        return maxSize;
    }

    private int minPosition(int[] positions) {
        if (positions == null) return 0;
        int minSize = Integer.MAX_VALUE;
        for (int pos : positions) {
            minSize = Math.min(minSize, pos);
        }
        return minSize;
    }
    
    /**
     * Resets the preloader, then tries the given position first. On success, the page index moves
     * one past the page that was current before the attempt; otherwise preloading resumes from
     * that same index.
     */
    public void updateSectionForItem(int position) {
        sectionHelper.reset();
        int current = sectionHelper.getCurrentPage();
        if (sectionHelper.tryPreloadPage(position, false)) {
            sectionHelper.setPageIndex(current + 1);
        }
        else {
            sectionHelper.preloadFromIndex(current + 1);
        }
    }

    public void setResCallback(ResourceCallback resCallback) {
        this.resCallback = resCallback;
        // The first preload is posted to run half a second later from position 0, and it reads
        // resCallback when it runs.
        postDelayed(() -> sectionHelper.preloadFromIndex(0), 500);
    }

    public interface ResourceCallback {
        String getResPath(int position);
        String getThumbPath(int position);
    }

    /**
     * Same column spacing as ThemeAdapter.ItemDecoration: 20 dp outer and 7 dp inner horizontal
     * offsets for non-full-span rows.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (!layoutParams.isFullSpan()) {
                if (layoutParams.getSpanIndex() == 0) {
                    applyFirstColumnOffset(outRect);
                } else {
                    applySecondColumnOffset(outRect);
                }
            }
        }

        private void applyFirstColumnOffset(Rect rect) {
            rect.left = DensityUtil.dp(20f);
            rect.right = DensityUtil.dp(7f);
        }

        private void applySecondColumnOffset(Rect rect) {
            rect.left = DensityUtil.dp(7f);
            rect.right = DensityUtil.dp(20f);
        }
    }
}
