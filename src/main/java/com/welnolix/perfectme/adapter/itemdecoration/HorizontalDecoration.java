/*
 * Adds horizontal gaps around RecyclerView items. Each item gets half the spacing on both sides,
 * except the first item's left and the last item's right, which use the edge spacing when one was
 * given. -1 means "use half the spacing".
 */
package com.welnolix.perfectme.adapter.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDecoration extends RecyclerView.ItemDecoration{

    private int spacing;

    private int firstEdgeSpacing = -1;
    private int lastEdgeSpacing = -1;

    public HorizontalDecoration(int spacing){
        this.spacing = spacing;
    }

    public HorizontalDecoration(int spacing,int firstEdgeSpacing,int lastEdgeSpacing){
        this.spacing = spacing;
        this.firstEdgeSpacing = firstEdgeSpacing;
        this.lastEdgeSpacing = lastEdgeSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() ==null) {
            return;
        }

        int count = parent.getAdapter().getItemCount();

        // Example: spacing 20 and firstEdge 32 give the first item 32 on the left and 10 on the
        // right. With a single item this branch wins, so lastEdgeSpacing is not applied.
        if (position == 0){
            outRect.left = (firstEdgeSpacing == -1) ? (spacing / 2) : firstEdgeSpacing;
            outRect.right = spacing / 2;
        } else if (position ==  count - 1){
            outRect.left = spacing / 2;
            outRect.right = (lastEdgeSpacing == -1) ? (spacing / 2) : lastEdgeSpacing;
        } else{
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }

    }
}
