/*
 * Adds vertical gaps around RecyclerView items: half the spacing above and below each item. The
 * first item's top and the last item's bottom use the edge spacings unless those are -1. There is
 * no default constructor, so callers must pass -1 explicitly to get half spacing at the edges.
 */
package com.welnolix.perfectme.adapter.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int firstEdgeSpacing;
    private int lastEdgeSpacing;

    public VerticalDecoration(int spacing, int firstEdgeSpacing, int lastEdgeSpacing) {
        this.spacing = spacing;
        this.firstEdgeSpacing = firstEdgeSpacing;
        this.lastEdgeSpacing = lastEdgeSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() == null) {
            return;
        }
        int count = parent.getAdapter().getItemCount();
        // Example: spacing 12 with edges -1 and 24 gives the first item 6 above and 6 below, and
        // the last item 6 above and 24 below.
        if (position == 0) {
            outRect.top = (firstEdgeSpacing == -1) ? (spacing / 2) : firstEdgeSpacing;
            outRect.bottom = spacing / 2;
        } else if (position == count - 1) {
            outRect.top = spacing / 2;
            outRect.bottom = (lastEdgeSpacing == -1) ? (spacing / 2) : lastEdgeSpacing;
        } else {
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }


}
