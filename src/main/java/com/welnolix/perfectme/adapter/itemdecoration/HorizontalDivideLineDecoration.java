/*
 * Draws vertical divider lines at the left of the items listed in dividerPositions and widens the
 * gap around each one. getItemOffsets adds half of lineInset to the right of the item before a
 * divider and to the left of the item at it. onDraw then puts the line at the left edge of that
 * item's decorated area, using computeTotalOffsets to sum the offsets of all registered
 * decorations. The setters take effect on the next layout or draw.
 */
package com.welnolix.perfectme.adapter.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util7.DensityUtil;

public class HorizontalDivideLineDecoration extends RecyclerView.ItemDecoration {

    /**
     * Adapter positions that get a line before them; the values are read as Integers.
     */
    private final List dividerPositions;
    
    private Paint paint;

    private Rect bounds;

    private int lineInset;

    private int verticalOffset = 0;
    /**
     * -1 means the line spans the child's full height.
     */
    private int lineHeight = -1;

    public void setColor2(int color) {
        paint.setColor(color);
    }

    public HorizontalDivideLineDecoration(List dividerPositions) {
        this.dividerPositions = dividerPositions;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(1.0f));

        bounds = new Rect();
    }

    public void setLineInset(int lineInset) {
        this.lineInset = lineInset;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Example: with dividerPositions [3] and lineInset 20, item 2 gets 10 extra on the right
        // and item 3 gets 10 extra on the left.
        int[] offsets = getLineOffsets(position);
        
        outRect.left += offsets[0];
        outRect.right += offsets[1];
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            
            int childPosition = parent.getChildAdapterPosition(child);
            // Position 0 is skipped even if listed, since no item comes before it.
            if (childPosition == 0 || !isDividerPosition(childPosition)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            computeTotalOffsets(bounds, parent, child, state);

            int height = child.getBottom() - child.getTop();
            int trueHeight = (lineHeight == -1) ? height : lineHeight;
            
            // Subtracting the left margin and all decorations' left offsets puts x at the left
            // edge of the child's decorated area.
            int x = child.getLeft() - lp.leftMargin - bounds.left;
            // Measured from the canvas top, not the child's top: height 100 and lineHeight 40 give
            // top 30 plus verticalOffset.
            int top = (height - trueHeight) / 2 + verticalOffset;

            c.drawLine(x, top, x, top + trueHeight, paint);
        }
    }

    private int[] getLineOffsets(int position) {
        int[] offsets = new int[2];
        
        for (int dividerPosition : (List<Integer>) dividerPositions) {
            if (position == dividerPosition - 1) {
                offsets[1] = lineInset / 2;
                continue;
            }
            
            if (dividerPosition == position) {
                offsets[0] = lineInset / 2;
            }
        }
        
        return offsets;
    }

    private boolean isDividerPosition(int position) {
        for (int dividerPosition : (List<Integer>) dividerPositions) {
            if (position == dividerPosition) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared across calls, and cleared before each decoration fills it.
     */
    private static final Rect scratchRect = new Rect();
    public static void computeTotalOffsets(Rect out, RecyclerView parent, View view,
                                           RecyclerView.State state) {
        out.setEmpty();
        int decorCount = parent.getItemDecorationCount();
        for (int i = 0; i < decorCount; i++) {
            scratchRect.setEmpty();
            parent.getItemDecorationAt(i).getItemOffsets(scratchRect, view, parent, state);
            out.left += scratchRect.left;
            out.top += scratchRect.top;
            out.right += scratchRect.right;
            out.bottom += scratchRect.bottom;
        }
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
}
