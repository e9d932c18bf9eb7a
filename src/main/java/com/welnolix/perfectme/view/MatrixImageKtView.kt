/*
 * Both setters redraw at once, and onDraw chooses between the plain ImageView path and its own
 * matrix on every frame. So contentRect and matrixType can be set in either order.
 */
package com.welnolix.perfectme.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that can show one part of its image: with [MatrixType.contentRectType] the
 * [contentRect] (in the drawable's pixels) fills the whole view; otherwise it draws like a plain
 * image view.
 */
class MatrixImageKtView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    sealed class MatrixType {
        object Default : MatrixType()
        object ContentRect : MatrixType()

        companion object {
            /**
             * These return the same two singletons, so the identity comparison in onDraw holds for
             * values made here.
             */
            fun defaultType(): MatrixType = Default
            fun contentRectType(): MatrixType = ContentRect
        }
    }

    var contentRect: RectF? = null
        set(value) {
            field = value
            invalidate()
        }

    var matrixType: MatrixType = MatrixType.Default
        set(value) {
            field = value
            invalidate()
        }

    private val drawMatrix = Matrix()
    private val viewRect = RectF()

    override fun onDraw(canvas: Canvas) {
        val rect = contentRect
        val d = drawable
        if (matrixType != MatrixType.ContentRect || rect == null || d == null || rect.isEmpty) {
            super.onDraw(canvas)
            return
        }
        viewRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // FILL stretches each axis separately. For example, a 100×50 rect at (200,100) in a
        // 400×400 view is scaled by 4 and 8, and (200,100) moves to the origin.
        drawMatrix.setRectToRect(rect, viewRect, Matrix.ScaleToFit.FILL)
        val save = canvas.save()
        canvas.clipRect(viewRect)
        canvas.concat(drawMatrix)
        // Setting the bounds to the intrinsic size makes contentRect coordinates drawable pixels.
        // The view's scale type and image matrix play no part on this path.
        d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        d.draw(canvas)
        canvas.restoreToCount(save)
    }
}
