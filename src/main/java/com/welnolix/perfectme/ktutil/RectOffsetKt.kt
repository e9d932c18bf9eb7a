/*
 * Shifts a Rect or RectF in place along one axis, keeping its width and height.
 */
package com.welnolix.perfectme.ktutil

import android.graphics.Rect
import android.graphics.RectF

fun Rect.offsetRectX(dx: Int) {
    left += dx
    right += dx
}

fun RectF.offsetRectFX(dx: Float) {
    left += dx
    right += dx
}

fun Rect.offsetRectY(dy: Int) {
    top += dy
    bottom += dy
}

fun RectF.offsetRectFY(dy: Float) {
    top += dy
    bottom += dy
}
