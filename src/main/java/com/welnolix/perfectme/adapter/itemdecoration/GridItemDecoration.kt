/*
 * Gives each grid cell insets: outer columns get a full space at the grid edge, neighbouring
 * columns get half a space each, the first row gets a top space and every cell gets a bottom
 * space.
 */
package com.welnolix.perfectme.adapter.itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.theme.ui.ThemeAdapter

/**
 * 网格间距：边缘为完整间距，相邻列之间各占一半
 */
class GridItemDecoration(private var spanCount: Int, private var space: Int) :
    ThemeAdapter.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) //获取view 在adapter中的位置。
        // This assumes every item takes one span. With spanCount 3, position 4 is in column 1.
        // With spanCount 1, column 0 is also the last column, so both sides get the full space.
        val column = position % spanCount //view 所在的列
        if (column > 0) {
            // Odd spaces truncate: with space 5, each inner side gets 2, so the gap between
            // columns is 4.
            outRect.left = space / 2
        } else {
            outRect.left = space
        }

        if (column == spanCount - 1) {
            outRect.right = space
        } else {
            outRect.right = space / 2
        }

        // 默认设为第一行需要设置top
        if (position < spanCount) {
            outRect.top = space
        } else {
            outRect.top = 0
        }

        outRect.bottom = space
    }

}
