/*
 * Spreads items across a horizontal list. The first item gets edgePadding on its left and the last
 * item gets it on its right. The width left after the padding and all item widths is shared evenly
 * between neighbours, capped at maxSpacing, and each side of a gap takes half.
 */
package com.welnolix.perfectme.adapter.itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 两边留固定空间，item之间留有两半的平均间距
 *
 */
class SpreadHorizontalDecoration(
    private var edgePadding: Int = 0, //两侧边距，单位：px
    private var maxSpacing: Int = 0, //中间通过增加空白来平分剩余空间，这一项设定了最大的空白间距，单位：px
    private var itemSize: Int = 0, //item的宽度 单位:px
    private var totalSize: Int = 0, //recycler的总宽度，单位:px
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Without an adapter, the outRect left by super is kept unchanged.
        val adapter = parent.adapter ?: return
        //水平滑动时，需要计算每个item的合适的offset
        val itemCount = adapter.itemCount
        val childAdapterPosition = parent.getChildAdapterPosition(view)

        // An empty adapter returns before the space is computed. A single item gets space 0, so
        // (itemCount - 1) is never zero in the division.
        if (itemCount <= 0) {
            return
        }

        //两个边之间的间距，平均space空间
        val space = if (itemCount <= 1) 0 else ((totalSize - 2 * edgePadding - itemCount * itemSize) / (itemCount - 1))
            .coerceAtMost(maxSpacing)
        // Example: totalSize 1000, edgePadding 20 and 4 items of 200 give (1000 - 40 - 800) / 3 =
        // 53. With maxSpacing 60, each inner side gets 26. If the items overflow totalSize, space
        // goes negative, and so do the insets.
        when (childAdapterPosition) {
            //第一个
            0 -> {
                // A single item matches position 0 first. It gets edgePadding on its left only,
                // and 0 on its right.
                outRect.left = edgePadding
                outRect.right = space / 2
            }
            //最后一个
            adapter.itemCount - 1 -> {
                outRect.right = edgePadding
                outRect.left = space / 2
            }
            //中间
            else -> {
                outRect.left = space / 2
                outRect.right = space / 2
            }
        }
    }

}
