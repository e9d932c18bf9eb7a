/*
 * Draws a rounded horizontal progress bar: a background rounded rect across the full width, then a
 * rounded rect from the left edge to mProgress percent of the width, filled with a left-to-right
 * gradient. The colors and corner radius come from styled attributes at construction.
 * smoothToProgress animates mProgress upward through ObjectAnimator by property name, which is why
 * the property is kept from shrinking; decreases jump directly. Every change to mProgress is
 * reported through onProgressChanged and redraws.
 */
package com.welnolix.perfectme.view.ai

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import com.welnolix.perfectme.StyleableIds
import kotlin.math.abs

class LinearGradientProgressBar(
    context: Context,
    val attrs: AttributeSet?,
    defStyleAttrs: Int
) : View(context, attrs, defStyleAttrs) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    // 渐变结束颜色（右）
    var endColor = 0

    // 背景颜色
    var bgColor = 0

    // 渐变开始颜色（左）
    var startColor = 0

    // 绘制圆角矩形的圆角半径
    var round = 0

    /**
     * onDraw treats this as a percentage of the width.
     */
    @Keep
    var mProgress = 0
        set(value) {
            field = value
            onProgressChanged?.invoke(value)
            invalidate()
        }

    var onProgressChanged: ((Int) -> Unit)? = null

    private var progressAnimator: ObjectAnimator? = null

    val paint = Paint()

    /**
     * Created lazily at first draw, so it uses the width, height and colors in effect at that
     * time.
     */
    val gradient by lazy { createGradient(this) }

    /**
     * Milliseconds of animation per progress point.
     */
    var timePerProgress = 10

    companion object {
        private fun createGradient(view: LinearGradientProgressBar): LinearGradient {
            return LinearGradient(
                0f,
                view.height / 2f,
                view.width.toFloat(),
                view.height / 2f,
                view.startColor,
                view.endColor,
                Shader.TileMode.CLAMP
            )
        }
    }

    init {
        readAttributes()
        paint.isAntiAlias = true
        paint.color = bgColor
    }

    private fun readAttributes() {
        // Without attrs, the colors stay 0 (transparent) and round stays 0.
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableIds.linearGradientProgressBar
        )
        round = typedArray.getDimensionPixelOffset(
            3,
            0
        )
        startColor = typedArray.getColor(
            4,
            Color.WHITE
        )
        endColor = typedArray.getColor(
            0,
            Color.WHITE
        )
        bgColor = typedArray.getColor(
            2,
            Color.WHITE
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // The paint is shared with the gradient pass, so its shader must be cleared before drawing
        // the background.
        paint.shader = null
        paint.color = bgColor
        canvas.drawRoundRect(
            0f, 0f, width.toFloat(),
            height.toFloat(), round.toFloat(), round.toFloat(), paint
        )
        // With a shader set, the paint's alpha still applies; white keeps the fill opaque.
        paint.color = Color.WHITE
        paint.shader = gradient
        // 绘制进度
        val progress = (mProgress.toFloat() / 100) * width
        canvas.drawRoundRect(
            0f, 0f, progress, height.toFloat(),
            round.toFloat(), round.toFloat(), paint
        )
    }

    @Keep
    fun smoothToProgress(progress: Int) {
        progressAnimator?.cancel()
        // Decreases apply at once without animation; an equal value starts a 0 ms animation.
        if (progress < mProgress) {
            mProgress = progress
            return
        }
        val distance = abs(progress - mProgress)
        // Animates through the mProgress setter by name, so each step reports and redraws.
        // Example: going from 20 to 70 with timePerProgress 10 takes 500 ms.
        progressAnimator = ObjectAnimator.ofInt(this, "mProgress", mProgress, progress).apply {
            duration = (timePerProgress * distance).toLong()
        }
        progressAnimator?.start()
    }
}
