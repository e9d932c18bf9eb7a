/*
 * Keeps an ordered list of at most eight adjustment points and the index of the selected one.
 * Adding and duplicating select the new last point. Removing shifts selectedIndex so that it stays
 * on the same point where it can. copyFrom and getPointsCopy fill their lists with
 * AdjustState2.copy() results.
 */
package app.curve3

import android.graphics.PointF

class SelectiveParams {

    companion object {
        private const val CLONE_OFFSET_X = 0.06f
        private const val CLONE_OFFSET_Y = 0.06f
    }

    val points = mutableListOf<AdjustState2>()
    var selectedIndex = 0

    fun addPoint(x: Float, y: Float, mode: String): Boolean {
        if (points.size == 8) {
            return false
        }
        val adjust2 = AdjustState2()
        adjust2.center.set(x, y)
        adjust2.mode = mode
        points.add(adjust2)

        selectedIndex = points.size - 1
        return true
    }

    fun copyFrom(selective: SelectiveParams) {
        points.clear()
        selective.points.forEach { points.add(it.copy()) }
        selectedIndex = selective.selectedIndex
    }

    fun copy2(): SelectiveParams {
        return SelectiveParams().also {
            it.copyFrom(this)
        }
    }

    fun duplicateSelected(): Boolean {
        val selectedPoint = getSelectedPoint()
        if (selectedPoint != null) {
            if (points.size == 8) {
                return false
            }
            val newPoint = selectedPoint.copy()
            // Adds 0.06 to x and subtracts 0.06 from y, and moves the other way on an axis that
            // leaves the range. For example, (0.97, 0.03) becomes (1.03, -0.03) and then (0.91,
            // 0.09).
            newPoint.center.let { center ->
                center.x += CLONE_OFFSET_X
                center.y -= CLONE_OFFSET_Y

                if (center.x > 1f) {
                    center.x -= CLONE_OFFSET_X * 2
                }
                if (center.y < 0f) {
                    center.y += CLONE_OFFSET_Y * 2
                }
            }

            points.add(newPoint)
            selectedIndex = points.size - 1
            return true
        }
        return false
    }

    fun removePoint(index: Int): Boolean {
        // An out-of-range index makes removeAt throw, which is caught and returned as false with
        // selectedIndex unchanged. With three points and selectedIndex 2, removing index 0 gives
        // 1. Removing the selected point selects the new last one, and an emptied list leaves 0.
        return try {
            points.removeAt(index)
            if (index == selectedIndex) {
                selectedIndex = points.size - 1
            } else if (index < selectedIndex) {
                selectedIndex--
            }
            if (selectedIndex < 0) {
                selectedIndex = 0
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun selectPoint(index: Int): Boolean {
        if (index >= 0 && index < points.size) {
            selectedIndex = index
            return true
        }
        return false
    }

    fun getSelectedPoint(): AdjustState2? {
        // selectedIndex stays 0 on an empty list, so this check is what returns null there.
        if (selectedIndex >= points.size) {
            return null
        }
        return points[selectedIndex]
    }

    fun getPointsCopy(): List<AdjustState2> {
        return mutableListOf<AdjustState2>().also {
            points.forEach { adj -> it.add(adj.copy()) }
        }
    }

}
