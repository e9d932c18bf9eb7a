package com.welnolix.perfectme.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.view.outline.RoundOutlineProvider

/**
 * View helpers of the theme pages' rows: rounded corners, centring a list item, whether a row is
 * still on screen.
 */
object CornerUtil {
    /** Clips the view to a rounded rectangle of the given corner radius in px. */
    fun setCornerRadius(view: View, radius: Int) = setRoundCorner(view, radius.toFloat())

    /**
     * Same as setCornerRadius, kept under this name for its callers.
     */
    fun setRoundCorner(view: View, radius: Int) = setRoundCorner(view, radius.toFloat())

    fun setRoundCorner(view: View, radius: Float) {
        view.outlineProvider = RoundOutlineProvider(radius)
        // The outline provider only shapes the outline. Without clipToOutline the content still
        // draws its square corners.
        view.clipToOutline = true
    }

    /** Scrolls the list so the item moves to its centre (the rows use CenterLinearLayoutManager). */
    fun scrollToCenter(list: RecyclerView, index: Int) {
        // smoothScrollToPosition only asks for the item. Where it stops comes from the list's
        // layout manager, and a plain LinearLayoutManager stops once the item is visible.
        list.smoothScrollToPosition(index)
    }

    /** Whether the view is still attached to a window, so work for it is still wanted. */
    fun isViewActive(view: View): Boolean = view.isAttachedToWindow
}
