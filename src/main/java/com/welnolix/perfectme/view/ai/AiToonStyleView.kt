/*
 * Shows an AI-stylized result image over its source image, with a vertical split line that can be
 * animated or dragged to reveal the source on its right side. Glide loads both images into two
 * CustomTargets, which keep bitmap copies sized to the view once it has a width. The result target
 * also fades the result in by animating opacity from 0 to 1. onDraw picks one mode per frame: the
 * placeholder while no result exists, the full source when showOrigin is set, or else the result
 * plus, when showLine is set, the source to the right of lineXCord. startLineAnimation needs both
 * bitmaps, and dragging works only when dragEnable is set and no animation runs.
 */
package com.welnolix.perfectme.view.ai

import com.bumptech.glide.request.target.CustomTarget
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import app.brush.TouchGestureDetector
import app.util6.GeometryUtils
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.util.BitmapUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition

/**
 * JvmOverloads generates the (context, attrs) constructor that layout inflation calls, with
 * defStyleAttr defaulting to 0; attrs has no default, so there is no single-argument constructor.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class AiToonStyleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Set by originTarget, cleared by loadOriginBitmap or onLoadCleared, and replaced by a
     * rescaled copy in onSizeChanged.
     */
    private var originBitmap: Bitmap? = null
    /**
     * While null, onDraw shows only the placeholder and startLineAnimation refuses to start.
     */
    private var resultBitmap: Bitmap? = null
    private var placeholderDrawable: Drawable? = null
    private val linePaint: Paint
    private val bitmapPaint: Paint
    /**
     * Stroke width of the split line in pixels; the source region starts lineWidth / 2 (integer
     * division) to the right of lineXCord.
     */
    private var lineWidth = 1f.toRoundedInt()

    /**
     * The setter invalidates, so toggling switches to the full source at once; in onDraw it takes
     * priority over the split view.
     */
    var showOrigin: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Unlike showOrigin, changing this does not request a redraw. It also decides in onDown
     * whether a drag may start.
     */
    var showLine: Boolean = false
    /**
     * Split position in view pixels: the result shows left of it and the source right of it. It is
     * animated, dragged (clamped to 0..width) or reset to width.
     */
    var lineXCord: Int = 0
    var interpolator: TimeInterpolator? = null
    /**
     * Only the line animator is stored, so stopAnimation can cancel it; the fade animator in
     * resultTarget stays local.
     */
    private var animator: ValueAnimator? = null
    var animationEndCallback: AnimationEndListener? = null
    /**
     * When false, touches go to View's default handling and the drag handle is not drawn.
     */
    var dragEnable: Boolean = false
    /**
     * True while the line animator runs; it blocks new line animations, drag starts and the drag
     * handle.
     */
    var playingAnimation: Boolean = false

    interface AnimationEndListener {
        fun onLineFinished()
        fun onOpacityFinished()
    }

    /**
     * Size of the drag handle icon, and also the width of the touch band around the line in
     * isTouchingLine.
     */
    private var iconSize = 30f.toRoundedInt()
    private val iconDrag: Drawable by lazy { loadDragIcon() }
    /**
     * Alpha factor for the result bitmap; the setter redraws on every fade step.
     */
    private var opacity: Float = 1F
        set(value) {
            field = value
            invalidate()
        }

    init {
        linePaint = Paint().apply {
            color = Color.WHITE
            this.isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = lineWidth.toFloat()
        }
        bitmapPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    /**
     * With no width yet, the drawable's own size is used and onSizeChanged rescales it later;
     * otherwise it is rasterized straight at the view size.
     */
    private val originTarget = object : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (width == 0) {
                originBitmap = resource.toBitmap().run {
                    Bitmap.createBitmap(this, 0, 0, this.width, this.height)
                }
            } else {
                originBitmap = resource.toBitmap(width, height).run {
                    Bitmap.createBitmap(this, 0, 0, this.width, this.height)
                }
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            originBitmap = null
        }
    }

    private val resultTarget = object : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (width == 0) {
                resultBitmap = resource.toBitmap().run {
                    Bitmap.createBitmap(this, 0, 0, this.width, this.height)
                }
            } else {
                resultBitmap = resource.toBitmap(width, height).run {
                    Bitmap.createBitmap(this, 0, 0, this.width, this.height)
                }
            }
            // The animator sets opacity from its update listener. The result fades in over 200 ms.
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 200
                addUpdateListener { opacity = it.animatedValue as Float }
            }
            animator.start()
            // Adding the listener right after start still catches the end, which arrives on a
            // later frame.
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(anim: Animator) {

                }

                // If the source arrives after the fade ends, onOpacityFinished is not called for
                // this load.
                override fun onAnimationEnd(anim: Animator) {
                    // origin bitmap is ready
                    if (originBitmap != null) {
                        animationEndCallback?.onOpacityFinished()
                    }
                }

                override fun onAnimationStart(p0: Animator) {

                }

                override fun onAnimationCancel(p0: Animator) {

                }

            })
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            resultBitmap = null
        }
    }

    /**
     * A drag counts only if it starts inside the line's touch band, and then only horizontal
     * motion moves the line.
     */
    private val dragCallback = object : TouchGestureDetector.Listener {
        private var isDragging = false
        private var lastY = 0f
        private var lastX = 0f

        override fun onDown(x: Float, y: Float) {
            lastY = y
            lastX = x
            // Decided once per gesture at touch-down; moving onto the line later does not start a
            // drag.
            isDragging = !playingAnimation && showLine && isTouchingLine(x, y)
        }

        override fun onTransform(dx: Float, dy: Float, scale: Float, rotation: Float) {
            if (!isDragging) {
                return
            }

            // lastY is tracked, but the line ignores vertical motion.
            lastY += dy
            lastX += dx
            // The accumulated value itself is clamped, so moving back responds at once. Example:
            // width 1080, lastX 1050 and dx +60 give 1110, clamped to 1080.
            lastX = GeometryUtils.clamp(lastX, 0f, this@AiToonStyleView.width.toFloat())
            lineXCord = lastX.toInt()
            invalidate()
        }

        override fun onUp(x: Float, y: Float) {
            isDragging = false
        }

        override fun onTap(x: Float, y: Float) = Unit

        override fun onTouch(event: MotionEvent) = true

        override fun onPointerCount(count: Int) = Unit

    }

    private val dragDetector: TouchGestureDetector = object : TouchGestureDetector(context, dragCallback) {}

    /**
     * The modes are checked in order and are exclusive: placeholder, then full source, then result
     * with an optional split overlay.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (resultBitmap == null) {
            drawPlaceholder(canvas)
            return
        }
        if (showOrigin) {
            drawOriginBitmap(canvas)
            return
        }
        drawResultBitmap(canvas)
        if (showLine) {
            drawOriginSplit(canvas)
        }
    }

    /**
     * Rescales both bitmaps to the new size so the draw rects map one to one. The old bitmap is
     * recycled only when createScaledBitmap returned a different object, since for an unchanged
     * size it may return the same instance.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resultBitmap?.let {
            val resizedBmp = Bitmap.createScaledBitmap(it, w, h, true)
            if (resizedBmp != resultBitmap) {
                BitmapUtil.recycle(resultBitmap)
            }
            resultBitmap = resizedBmp
        }
        originBitmap?.let {
            val resizedBmp = Bitmap.createScaledBitmap(it, w, h, true)
            if (resizedBmp != originBitmap) {
                BitmapUtil.recycle(originBitmap)
            }
            originBitmap = resizedBmp
        }
    }

    /**
     * The detector's result is returned as whether the event was handled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (dragEnable) {
            dragDetector.onTouchEvent(event)
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * Only x is tested, so the band covers the full height. Example: lineXCord 500 and iconSize 30
     * accept x from 485 to 515.
     */
    private fun isTouchingLine(x: Float, y: Float): Boolean {
        val lowerX = lineXCord - iconSize * 0.5f
        val upperX = lineXCord + iconSize * 0.5f
        return lowerX <= x && x <= upperX
    }

    private fun loadDragIcon(): Drawable {
        return context.getDrawable(R.drawable.icon_drag)!!
    }

    private fun drawResultBitmap(canvas: Canvas) {
        // Example: opacity 0.5 gives alpha 127. bitmapPaint is shared, so this alpha also applies
        // to the source drawn right after in drawOriginSplit.
        bitmapPaint.alpha = (255 * opacity).toInt()
        val imageRect = Rect(0, 0, resultBitmap!!.width, resultBitmap!!.height)
        val destRect = Rect(0, 0, width, height)
        canvas.drawBitmap(resultBitmap!!, imageRect, destRect, bitmapPaint)
    }

    private fun drawOriginSplit(canvas: Canvas) {
        // Source and destination rects are the same because both bitmaps were scaled to the view
        // size, so the source's right part lands exactly over the result's.
        val originSrcRect = Rect(lineXCord + lineWidth / 2, 0, width, height)
        val originDstRect = Rect(lineXCord + lineWidth / 2, 0, width, height)
        canvas.drawBitmap(originBitmap!!, originSrcRect, originDstRect, bitmapPaint)
        canvas.drawLine(lineXCord.toFloat(), 0f, lineXCord.toFloat(), height.toFloat(), linePaint)
        // draw handler when user can drag the line
        if (!playingAnimation && dragEnable) {
            // The handle is centred on the line with its bottom at 95% of the height. Example:
            // height 1000 and iconSize 30 give top 920 and bottom 950.
            val rect = Rect(
                lineXCord - iconSize / 2,
                (height * 0.95 - iconSize).toInt(),
                lineXCord + iconSize / 2,
                (height * 0.95).toInt()
            )
            iconDrag.setBounds(rect.left, rect.top, rect.right, rect.bottom)
            iconDrag.draw(canvas)
        }
    }

    private fun drawOriginBitmap(canvas: Canvas) {
        val originRect = Rect(0, 0, originBitmap!!.width, originBitmap!!.height)
        val destRect = Rect(0, 0, width, height)
        canvas.drawBitmap(originBitmap!!, originRect, destRect, bitmapPaint)
    }

    private fun drawPlaceholder(canvas: Canvas) {
        // Centred at its intrinsic size; nothing is drawn if no placeholder was set.
        placeholderDrawable?.let {
            it.setBounds(
                (width - it.intrinsicWidth) / 2,
                (height - it.intrinsicHeight) / 2,
                (width + it.intrinsicWidth) / 2,
                (height + it.intrinsicHeight) / 2
            )
            it.draw(canvas)
        }
    }

    /**
     * Clearing first makes onDraw fall back to the placeholder until Glide delivers; a null path
     * leaves it cleared.
     */
    fun loadResultBitmap(resultPath: String?) {
        resultBitmap = null
        resultPath ?: return
        Glide.with(context)
            .load(resultPath)
            .into(resultTarget)
    }

    fun loadOriginBitmap(originPath: String?) {
        originBitmap = null
        originPath ?: return
        Glide.with(context)
            .load(originPath)
            .into(originTarget)
    }

    /**
     * A cancel on a running animator also fires onAnimationEnd, so onLineFinished is still
     * reported.
     */
    fun stopAnimation() {
        playingAnimation = false
        showOrigin = false
        showLine = false
        animator.takeIf { it != null && it.isRunning }?.cancel()
    }

    fun startLineAnimation(animationFactors: FloatArray, durationFactor: Float): Boolean {
        if (playingAnimation || resultBitmap == null || originBitmap == null) {
            return false
        }
        val keyPoints =
            animationFactors.map { (it * width).toInt() }
                .toIntArray()
        showLine = true
        animator = ValueAnimator.ofInt(*keyPoints)
        animator?.interpolator = interpolator
        animator?.duration = (1500 * durationFactor).toLong()
        animator?.addUpdateListener {
            lineXCord = (it.animatedValue as Int)
            invalidate()
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                playingAnimation = true
            }

            override fun onAnimationEnd(animation: Animator) {
                playingAnimation = false
                animationEndCallback?.onLineFinished()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                playingAnimation = true
            }
        })
        animator?.start()

        return true
    }

    /**
     * Putting the line at width leaves no source visible in the split; the showOrigin setter
     * requests the redraw.
     */
    fun resetLine() {
        playingAnimation = false
        showOrigin = false
        showLine = false
        showOrigin = false
        lineXCord = width
    }

    /**
     * Takes effect on the next draw while no result bitmap is present.
     */
    fun setPlaceHolderDrawable(drawableId: Int) {
        placeholderDrawable = AppCompatResources.getDrawable(context, drawableId)
    }
}
