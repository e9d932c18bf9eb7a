/*
 * Keeps a tab list and a segmented content list in step: scrolling the content list selects the
 * tab of the segment under its middle visible item, and selecting a tab can jump the content list
 * to that segment's first item. typeIndexList holds each segment's starting adapter position, and
 * selectedIndex records the current tab so that repeated scroll events only react to a change.
 * Instances come from create, and the constructor registers the scroll listener at once.
 */
package com.welnolix.perfectme.helper.recylerview

import androidx.recyclerview.widget.RecyclerView
import com.welnolix.video.view.CenterLinearLayoutManager
import kotlin.math.abs

/**
 * Binding recycler view with the tab layout
 *
 * @property onIndexChanged invoke when tab changed
 * @property onItemSelected invoke when an item is scrolled to by [scrollTo]
 */
class MenuItemRecyclerViewBinder private constructor(
    private val listView: RecyclerView,
    private val scrollView: RecyclerView,
    private val typeIndexList: List<Int>,
    private var onIndexChanged: ((Int) -> Unit)?,
    private var onItemSelected: ((Int) -> Unit)?
) {

    companion object Factory {

        private fun isCenterLayout(view: RecyclerView): Boolean {
            return view.layoutManager is CenterLinearLayoutManager
        }

        fun create(
            rv1: RecyclerView,
            rv2: RecyclerView,
            typeIndexList: List<Int>,
            onIndexChanged: ((Int) -> Unit)?,
            onItemSelected: ((Int) -> Unit)?
        ): MenuItemRecyclerViewBinder? {
            // Both lists must use CenterLinearLayoutManager because getCenterLayoutManager casts
            // without checking; otherwise no binder is made and null is returned.
            if (!isCenterLayout(rv1) || !isCenterLayout(rv2)) {
                return null
            }
            val ret = MenuItemRecyclerViewBinder(
                listView = rv1,
                scrollView = rv2,
                typeIndexList = typeIndexList,
                onIndexChanged = onIndexChanged,
                onItemSelected = onItemSelected
            )
            return ret
        }
    }

    init {
        addScrollListener()
    }

    /**
     * Tab currently selected; it starts at 0, so a first selectIndex(0) fires no callback.
     */
    private var selectedIndex: Int = 0

    private fun addScrollListener() {
        scrollView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var scrolling = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING
            }

            // Runs for user and programmatic scrolls alike and recomputes the segment each time;
            // selectIndex ignores an unchanged index, and false keeps it from moving the content
            // list again.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val currentIndex = findSegmentIndex()
                selectIndex(currentIndex, false)
            }
        })
    }

    /** Index of the segment in [typeIndexList] that contains the middle visible item. */
    private fun findSegmentIndex(): Int {
        val firstVisiblePos = getCenterLayoutManager().findFirstVisibleItemPosition()
        val lastVisiblePos = getCenterLayoutManager().findLastVisibleItemPosition()
        val midPos = (firstVisiblePos + lastVisiblePos) / 2
        // Example: with typeIndexList [0, 5, 12] and visible items 3..9, midPos is 6, and 5 <= 6 <
        // 12 returns 1; a midPos of 12 or beyond matches no pair and falls through to the last
        // segment.
        repeat(typeIndexList.size - 1) {
            if (typeIndexList[it] <= midPos && typeIndexList[it + 1] > midPos) {
                return it
            }
        }
        return typeIndexList.size - 1
    }

    private fun getCenterLayoutManager() = scrollView.layoutManager as CenterLinearLayoutManager

    fun scrollTo(index: Int) {
        val midPos =
            (getCenterLayoutManager().findFirstVisibleItemPosition() + getCenterLayoutManager().findLastVisibleItemPosition()) / 2
        // For a target more than three items from the middle, it jumps there first and posts the
        // smooth scroll to run after that layout; onItemSelected fires at once, before any
        // scrolling ends.
        if (abs(midPos - index) > 3) {
            getCenterLayoutManager().scrollToPositionWithOffset(index, 0)
            scrollView.post { scrollView.smoothScrollToPosition(index) }
        } else {
            scrollView.smoothScrollToPosition(index)
        }
        onItemSelected?.invoke(index)
    }

    fun selectIndex(index: Int, scrollIfNeeded: Boolean) {
        // Out-of-range indices throw, and an empty typeIndexList makes every index invalid.
        if (index !in typeIndexList.indices) {
            throw IllegalArgumentException("invalid params. list index out of limit")
        }
        if (selectedIndex != index) {
            selectedIndex = index
            listView.smoothScrollToPosition(selectedIndex)
            onIndexChanged?.invoke(selectedIndex)
            if (scrollIfNeeded) {
                getCenterLayoutManager().scrollToPositionWithOffset(typeIndexList[selectedIndex], 0)
            }
        }
    }

}
