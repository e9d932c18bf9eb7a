/*
 * Scales a RectF in place about a pivot and returns the same instance; with left 0, right 10 and
 * pivotX 5, a scale of 2 gives -5..15.
 */
package com.welnolix.perfectme.ktutil

import android.graphics.RectF

fun RectF.scaleAroundCenter(scaleX: Float, scaleY: Float): RectF {
    return scaleFromPivot(centerX(), centerY(), scaleX, scaleY)
}

fun RectF.scaleFromPivot(pivotX: Float, pivotY: Float, scaleX: Float, scaleY: Float): RectF {
    // 计算中心点到四边的偏移量
    left = (left - pivotX) * scaleX + pivotX
    right = (right - pivotX) * scaleX + pivotX
    top = (top - pivotY) * scaleY + pivotY
    bottom = (bottom - pivotY) * scaleY + pivotY

    return this
}
