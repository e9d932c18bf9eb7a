/*
 * Draws outlined text by running the TextView draw twice in one onDraw: first as a stroke in
 * strokeColor, then filled in the normal text colour. The setTextColor calls inside onDraw would
 * invalidate the view, so the drawing flag blocks invalidate during that span and prevents a
 * redraw loop.
 */
package com.welnolix.perfectme.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

class OutlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var strokeWidth = 0f
        set(value) {
            field = value
            // Shadow colour 0 is fully transparent.
            setShadowLayer(2 * value, -value, -value, 0)
        }
    @ColorInt
    var strokeColor = 0
    private var drawing = false
    override fun invalidate() {
        if (!drawing) {
            super.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawing = true
        canvas.save()
        canvas.translate(strokeWidth, 0f)
        val paint = paint
        val color = currentTextColor
        //draw stroke
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        setTextColor(strokeColor)
        super.onDraw(canvas)
        //draw text
        setTextColor(color)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        super.onDraw(canvas)
        canvas.restore()
        drawing = false
    }
}
