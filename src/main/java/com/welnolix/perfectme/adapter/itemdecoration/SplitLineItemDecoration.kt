/*
 * Draws a divider drawable at the right edge of the items whose adapter positions are in a given
 * list. setDivider and setPositions supply the shared state. getItemOffsets reserves the divider's
 * intrinsic width as a right inset for listed items. Once a divider is set, onDraw paints it
 * vertically centred inside each listed child's decorated bounds.
 */
package com.welnolix.perfectme.adapter.itemdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * 在recycleView 项目中绘制分割线
 */
class SplitLineItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * These are the adapter positions that get a divider. contains scans the list once per child
     * in each layout and draw pass.
     */
    private var positions = emptyList<Int>()
    private var divider: Drawable? = null

    /**
     * Reused for every child's bounds, so drawing does not allocate a Rect each time.
     */
    private val tempRect = Rect()

    /**
     * Null is rejected with IllegalArgumentException, so through this method the divider can be
     * replaced but never cleared.
     */
    fun setDivider(value: Drawable?) {
        if (value == null) {
            throw IllegalArgumentException("can't set a null drawable")
        }
        this.divider = value
    }

    fun setPositions(positions: List<Int>) {
        this.positions = positions
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // 判断是否要绘制分割线
        if (!positions.contains(position)) {
            return
        }

        // With no divider set, listed items get no inset and onDraw draws nothing.
        divider?.let {
            outRect.set(0, 0, it.intrinsicWidth, 0)
        }
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            val isShow = positions.contains(childAdapterPosition)
            if (!isShow) {
                continue
            }
            // These bounds include decoration insets and margins, so their right edge is the outer
            // edge of the gap reserved in getItemOffsets.
            parent.layoutManager!!.getDecoratedBoundsWithMargins(child, tempRect)
            // Adding translationX keeps the divider on a child that is being moved by an
            // animation.
            val right = tempRect.right + child.translationX.roundToInt()
            val left = right - divider!!.intrinsicWidth
            // Centres the divider vertically: for 100px-tall bounds and a 20px divider, top is
            // bounds.top + 40.
            val top = tempRect.top + (tempRect.height() - divider!!.intrinsicHeight) / 2
            val bottom = top + divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        if (divider != null) {
            drawHorizontal(c, parent)
        }
    }

}
