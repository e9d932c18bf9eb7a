/*
 * Turns touches on a view into pan and pinch-zoom of an image fitted inside it, keeping a Matrix
 * over the fitted image rect and mirroring each change into an optional TextureTransformer.
 * Construction reads the bitmap sizes from EditHistory and posts the first fit to the view;
 * viewport listeners queued before then are notified once the fit runs. onTouchEvent drives a
 * flag-based state machine, handleMove updates the matrix, and every change recomputes normalized
 * arrays for the view, the magnifier and the focus area. Releasing a gesture can start an
 * animation that slides an image dragged too far back toward the view.
 */
package gesture2

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import app.blur.FaceDetectState
import app.util6.Vector2D
import base.ProcessorBase
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.ktutil.offsetRectFX
import com.welnolix.perfectme.ktutil.offsetRectFY
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.surface.view.SurfaceCallback
import com.welnolix.perfectme.view.texture.BaseTextureView
import com.welnolix.perfectme.view.texture.TextureTransformer
import java.lang.ref.WeakReference

/**
 * Holds the view weakly, but the display size getters use !!, so layout and touch math throw if
 * the view has been collected; refreshDisplay also needs the view to implement SurfaceCallback.
 */
class ViewTouchController(view: WeakReference<View>) {
    private val viewRef: WeakReference<View> = view
    /**
     * Finger positions captured when a pinch starts; handleMove measures each new finger distance
     * against these, so they stay fixed for the whole pinch.
     */
    private val firstTouch = PointF()
    private val secondTouch = PointF()
    /**
     * Anchor of the last applied step: the finger midpoint during a pinch or the finger position
     * during a drag; it is also the centre of the focus square.
     */
    private val touchCenter = PointF()

    /**
     * Full-size bitmap dimensions, used only for the aspect ratio in fitImageToView.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    private var textureHeight = 0
    private var textureWidth = 0

    /**
     * Image bounds in view pixels with no pan or zoom, letterboxed by fitImageToView;
     * transformMatrix maps them to what is on screen.
     */
    private val imageRect = RectF()
    private val transformMatrix = Matrix()
    private val invertedMatrix = Matrix()
    /**
     * Inverts into one shared Matrix on every read, so a held reference is overwritten by the next
     * read.
     */
    val inverseMatrix: Matrix
        get() {
            transformMatrix.invert(invertedMatrix)
            return invertedMatrix
        }

    private var baseScale = 1.0f
    /**
     * Finger-distance ratio already applied in the current pinch; dividing by it turns the total
     * ratio into a per-move step, and resetScale puts it back to 1.
     */
    private var pinchScale = 1.0f

    var viewCoords: FloatArray? = null
        private set
    private val focusRect = RectF()
    private val magnifierRect = RectF()
    var cropCoords: FloatArray? = null
        private set
    private var transformer: TextureTransformer? = null
    var magnifierCoords: FloatArray? = null
        private set

    init {
        loadTextureSizes()
        scheduleInit()
    }

    private var layoutReady = false
    private val pendingActions = mutableListOf<BaseTextureView.ViewportListener>()

    private var scaling = false
    private var pointerUpPending = false
    private var tooManyPointers = false
    private var pendingPinch = false
    private var prevDragEnabled = false

    private var dragEnabled = true
    private var locked = false
    private var bounceEnabled = true
    private var scaleAllowed = false

    private var pinchCenter = PointF()
    private var animatedX = 0.0f
    private var animatedY = 0.0f

    private var onDown: ((Float, Float) -> Boolean)? = null
    private var onPinch: ((MotionEvent?) -> Unit)? = null
    private var onPan: ((Float, Float) -> Unit)? = null
    private var onRelease: ((Float, Float) -> Unit)? = null

    var animationEndCallback: (() -> Unit)? = null
        private set
    private var onPointerDown: ((MotionEvent) -> Boolean)? = null
    private var onPointerUp: ((MotionEvent) -> Boolean)? = null

    var animating = false

    /**
     * Marks layout as done, notifies each queued listener once with the fitted rect, then empties
     * the queue.
     */
    private fun runPendingActions() {
        layoutReady = true
        pendingActions.forEach { it.onViewportChanged(rectWidth, rectHeight, rectLeft, rectTop) }
        pendingActions.clear()
    }

    /**
     * Defers the first fit to the view's message queue; if the view is already gone, nothing is
     * scheduled and layoutReady stays false.
     */
    private fun scheduleInit() {
        viewRef.get()?.post { applyInitialLayout(this) }
    }

    // Maps a view-space rect into the displayed image's texture space (y flipped).
    private fun mapToImageCoords(rect: RectF): FloatArray {
        // Fractions of the displayed image: with the image spanning x 0..1000, a rect from 250 to
        // 500 gives l 0.25 and r 0.5. The y values count up from the image bottom.
        val imgRect = displayRect
        val l = (rect.left - imgRect.left) / imgRect.width()
        val r = (rect.right - imgRect.left) / imgRect.width()
        val t = (imgRect.bottom - rect.top) / imgRect.height()
        val b = (imgRect.bottom - rect.bottom) / imgRect.height()
        // Corner order: bottom-left, bottom-right, top-left, top-right.
        return floatArrayOf(l, b, r, b, l, t, r, t)
    }

    // Maps a view-space rect into the -1..1 range relative to the view center.
    private fun toNormalizedCoords(rect: RectF): FloatArray {
        val width = displayWidth
        val height = displayHeight
        val halfWidth = width / 2.0f
        val halfHeight = height / 2.0f
        // With a 1080 px wide view, x 0 maps to -1, 540 to 0 and 1080 to 1; y is not flipped, so
        // the view top is -1.
        val l = (rect.left - halfWidth) / halfWidth
        val r = (rect.right - halfWidth) / halfWidth
        val t = (rect.top - halfHeight) / halfHeight
        val b = (rect.bottom - halfHeight) / halfHeight
        // Corner order here is top-left, top-right, bottom-left, bottom-right, unlike
        // mapToImageCoords.
        return floatArrayOf(l, t, r, t, l, b, r, b)
    }

    private fun recordTouchPoints(event: MotionEvent) {
        // Two pointers record both fingers and their midpoint; one pointer only moves touchCenter
        // and leaves the pinch start points untouched.
        if (event.pointerCount == 2) {
            firstTouch.set(event.getX(0), event.getY(0))
            secondTouch.set(event.getX(1), event.getY(1))
            touchCenter.set(
                (firstTouch.x + secondTouch.x) / 2.0f,
                (firstTouch.y + secondTouch.y) / 2.0f
            )
        } else if (event.pointerCount == 1) {
            touchCenter.set(event.x, event.y)
        }
    }

    private fun fitImageToView() {
        // Example: a 4000x3000 image in a 1080x1920 view has ratio 1.33 against 0.56, so it spans
        // the width and top becomes (1920 - 0.75*1080)/2 = 555, giving rect 0,555,1080,1365.
        val imageRatio = contentWidth.toFloat() / contentHeight.toFloat()
        val viewRatio = displayWidth.toFloat() / displayHeight.toFloat()
        val left: Float
        val top: Float

        if (imageRatio > viewRatio) {
            left = 0.0f
            top = ProcessorBase.roundOffset(
                (displayHeight - (contentHeight.toFloat() / contentWidth.toFloat()) * displayWidth.toFloat()) / 2.0f
            ).toFloat()
        } else {
            top = 0.0f
            left = ProcessorBase.roundOffset(
                (displayWidth - (contentWidth.toFloat() / contentHeight.toFloat()) * displayHeight.toFloat()) / 2.0f
            ).toFloat()
        }

        imageRect.set(left, top,
            displayWidth.toFloat() - left,
            displayHeight.toFloat() - top
        )
        refreshDisplay()
    }

    private fun resetScale() {
        // Starts the next pinch's ratio tracking from 1; baseScale keeps the scale reached so far.
        pinchScale = 1.0f
        baseScale = currentScale
    }

    private fun refreshDisplay() {
        // Coordinates are recomputed before the view is told the layout changed, so the view reads
        // fresh arrays.
        updateViewCoords()
        updateFocusRect()
        viewRef.get()?.let { (it as SurfaceCallback).onLayoutChanged() }
    }

    private fun updateFocusRect() {
        val size = SELECTION_SIZE
        val x = touchCenter.x
        val y = touchCenter.y
        // A square of SELECTION_SIZE centred on the touch, then shifted back inside the displayed
        // image, with only one side checked per axis; with touch x 20 and size 150, it moves from
        // -55..95 to 0..150.
        focusRect.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2)

        val bounds = RectF(displayRect)
        val rectF = focusRect
        when {
            rectF.left < bounds.left -> offsetRectFX(rectF, bounds.left - rectF.left)
            rectF.right > bounds.right -> offsetRectFX(rectF, bounds.right - rectF.right)
        }
        when {
            rectF.top < bounds.top -> offsetRectFY(rectF, bounds.top - rectF.top)
            rectF.bottom > bounds.bottom -> offsetRectFY(rectF, bounds.bottom - rectF.bottom)
        }

        // Move the magnifier to the bottom corner when the touch is over its top corner.
        if (touchCenter.x < size && touchCenter.y < size) {
            magnifierRect.set(
                0.0f, (displayHeight - size).toFloat(),
                size.toFloat(), displayHeight.toFloat()
            )
        } else {
            magnifierRect.set(0.0f, 0.0f, size.toFloat(), size.toFloat())
        }

        // magnifierCoords says where to draw the magnifier; cropCoords says which image region it
        // shows.
        magnifierCoords = toNormalizedCoords(magnifierRect)
        cropCoords = mapToImageCoords(focusRect)
    }

    private fun updateViewCoords() {
        viewCoords = toNormalizedCoords(displayRect)
        transformer?.refresh()
    }

    private fun dispatchDown(event: MotionEvent): Boolean {
        // Saves dragEnabled for dispatchRelease to restore; when locked, drag is forced on and
        // onDown is skipped. onTouchEvent ignores the result.
        prevDragEnabled = dragEnabled
        if (locked) {
            dragEnabled = true
            return false
        }
        return onDown?.invoke(event.x, event.y) ?: true
    }

    private fun dispatchPan(dx: Float, dy: Float) {
        if (!locked) {
            onPan?.invoke(dx, dy)
        }
    }

    private fun canStartPinch(event: MotionEvent): Boolean {
        // When locked, a pinch starts without asking onPointerDown, and a missing callback also
        // allows it; a false result makes onTouchEvent set pendingPinch.
        if (locked) return true
        return onPointerDown?.invoke(event) ?: true
    }

    private fun dispatchPinch(event: MotionEvent?) {
        if (!locked) {
            onPinch?.invoke(event)
        }
    }

    private fun canEndPinch(event: MotionEvent): Boolean {
        // The same gate for ending a pinch, decided by onPointerUp.
        if (locked) return true
        return onPointerUp?.invoke(event) ?: true
    }

    private fun dispatchRelease(x: Float, y: Float) {
        // Restores the drag setting saved on the matching down event.
        dragEnabled = prevDragEnabled
        if (!locked) {
            onRelease?.invoke(x, y)
        }
    }

    private fun handleMove(event: MotionEvent) {
        if (event.pointerCount == 2) {
            val currentDist = Vector2D.distance(
                event.getX(0), event.getY(0),
                event.getX(1), event.getY(1)
            )
            val initialDist = Vector2D.distance(
                firstTouch.x, firstTouch.y,
                secondTouch.x, secondTouch.y
            )

            // Keep the overall scale within 0.75..10.
            val relativeScale = currentDist / initialDist / pinchScale
            val finalScale = relativeScale * currentScale
            val scaleFactor = when {
                finalScale > 10f -> 10f / currentScale
                finalScale < 0.75f -> 0.75f / currentScale
                else -> relativeScale
            }

            // Scales about the previous midpoint, then translates by how far the midpoint moved,
            // so the image follows both the zoom and the drag of two fingers.
            transformMatrix.postScale(scaleFactor, scaleFactor, touchCenter.x, touchCenter.y)
            // Set from the raw ratio even when the step was clamped, so the clamped excess is not
            // applied again on the next move.
            pinchScale = currentDist / initialDist

            val newCenter = Vector2D.midpoint(
                event.getX(0), event.getY(0),
                event.getX(1), event.getY(1)
            )
            pinchCenter = newCenter
            transformMatrix.postTranslate(newCenter.x - touchCenter.x, newCenter.y - touchCenter.y)

            // The texture transformer gets the same step, with the pivot shifted by the image
            // rect's left and top.
            transformer?.scaleAt(scaleFactor, scaleFactor, touchCenter.x + rectLeft, touchCenter.y + rectTop)
            transformer?.translate(pinchCenter.x - touchCenter.x, pinchCenter.y - touchCenter.y)

            touchCenter.set(pinchCenter.x, pinchCenter.y)
        } else if (event.pointerCount == 1 && dragEnabled) {
            // Single-finger drag is ignored while FaceDetectState reports a pending detection.
            if (FaceDetectState.instance.isPending) return

            transformMatrix.postTranslate(event.x - touchCenter.x, event.y - touchCenter.y)
            transformer?.translate(event.x - touchCenter.x, event.y - touchCenter.y)

            touchCenter.set(event.x, event.y)
        }
        refreshDisplay()
    }

    val currentScale: Float
        get() {
            // Entry 0 is the x scale; only uniform scales and translations are applied here, so it
            // equals the zoom factor.
            val values = FloatArray(9).also { transformMatrix.getValues(it) }
            return values[0]
        }

    private fun loadTextureSizes() {
        // Called only from init, so these are the sizes of the bitmaps at construction.
        contentWidth = EditHistory.instance.currentBitmap.width
        contentHeight = EditHistory.instance.currentBitmap.height

        textureHeight = EditHistory.instance.scaledBitmap.height
        textureWidth = EditHistory.instance.scaledBitmap.width
    }

    fun onSizeChanged(width: Int, height: Int) {
        // Refits the image from the view's current size rather than the parameters; the matrix is
        // kept.
        fitImageToView()
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking drops the pointer index, so secondary pointer actions match their constants.
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // Moves are dropped with more than two pointers, after a third finger touched, or
                // once any finger has lifted, until the gesture ends with UP or CANCEL.
                if (event.pointerCount > 2 || tooManyPointers || pointerUpPending) return false
                if (scaling) {
                    // The transform changes only while scaling is set, and a two-finger move is
                    // skipped while a vetoed pinch is pending.
                    if (event.pointerCount != 2 || !pendingPinch) {
                        handleMove(event)
                    }
                }
                return if (event.pointerCount == 2) {
                    if (!pendingPinch || scaleAllowed) {
                        dispatchPinch(event)
                    }
                    true
                } else {
                    // Receives the finger's position, not a movement delta.
                    dispatchPan(event.x, event.y)
                    true
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                pointerUpPending = true
                // canEndPinch runs first, so onPointerUp is called even when the later checks
                // fail; a pointerCount of 2 means going from two fingers to one.
                if (canEndPinch(event) && event.pointerCount == 2 && !tooManyPointers) {
                    resetScale()
                    scaling = false
                }
                pendingPinch = false
                return true
            }

            MotionEvent.ACTION_DOWN -> {
                // Touches that start during the bounce animation are swallowed.
                if (animating) return true
                dispatchDown(event)
                if (dragEnabled) {
                    // scaling also enables single-finger drag in handleMove.
                    scaling = true
                    recordTouchPoints(event)
                }
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (animating) return true
                if (event.pointerCount > 2) {
                    // Stays set until UP or CANCEL, which blocks every move for the rest of this
                    // gesture.
                    tooManyPointers = true
                }
                return if (canStartPinch(event)) {
                    if (event.pointerCount == 2) {
                        scaling = true
                        recordTouchPoints(event)
                    }
                    true
                } else {
                    // Vetoed pinch: the touch points are not recorded, and two-finger moves no
                    // longer change the transform.
                    pendingPinch = true
                    true
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                tooManyPointers = false
                if (event.pointerCount > 0 && scaling) {
                    resetScale()
                    scaling = false
                }
                dispatchRelease(event.x, event.y)
                pointerUpPending = false
                // No new bounce starts while one is running.
                val shouldBounce = bounceEnabled && !animating
                if (shouldBounce) {
                    bounceIntoBounds()
                }
                bounceEnabled = true
                return true
            }
        }
        return true
    }

    fun reset() {
        // Back to identity; refreshing before resetScale still works because currentScale is
        // already 1 at that point.
        transformMatrix.reset()
        refreshDisplay()
        resetScale()
        transformer?.reset()
    }

    fun translateBy(dx: Float, dy: Float) {
        // The bounce animation calls this with each frame's increment.
        transformMatrix.postTranslate(dx, dy)
        resetScale()
        refreshDisplay()
        transformer?.translate(dx, dy)
    }

    // Animates the image back when it has been dragged too far out of the view.
    fun bounceIntoBounds() {
        // The image may hang partly out of the view until an edge passes 30% or 70% of it.
        // Example: a view width of 1000 with the image's left edge at 900 gives dx = 700 - 900 =
        // -200.
        val minX = displayWidth * 0.3f
        val minY = displayHeight * 0.3f
        val maxX = displayWidth * 0.7f
        val maxY = displayHeight * 0.7f
        val rect = RectF().also {
            it.set(imageRect)
            transformMatrix.mapRect(it)
        }

        val dx = when {
            rect.left > maxX -> -(rect.left - maxX)
            rect.right < minX -> minX - rect.right
            else -> 0.0f
        }
        val dy = when {
            rect.top > maxY -> -(rect.top - maxY)
            rect.bottom < minY -> minY - rect.bottom
            else -> 0.0f
        }

        animatedX = 0.0f
        animatedY = 0.0f
        // The accumulated offsets are cleared before the early return, so each animation starts
        // from zero.
        if (dx == 0.0f && dy == 0.0f) return

        // One animator drives whichever axis moved, with x taking precedence; onBounceUpdate
        // derives the other axis.
        val anim = ValueAnimator.ofFloat(0.0f, if (dx != 0.0f) dx else dy)
        anim.duration = 300L
        anim.addUpdateListener { onBounceUpdate(dx, dy, it) }
        anim.start()
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // animating is set by the first update, so it stays true until the animation ends.
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                animationEndCallback?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    // The animated value drives one axis; the other follows proportionally.
    private fun onBounceUpdate(dx: Float, dy: Float, animation: ValueAnimator) {
        animating = true
        val x: Float
        val y: Float
        if (dx != 0.0f) {
            x = animation.animatedValue as Float
            // Example: dx -200 and dy 100 with the animated value at -50 give x -50 and y 25.
            y = dy / dx * x
        } else {
            y = animation.animatedValue as Float
            x = dx / dy * y
        }
        // Tells the pinch listener the transform changed, passing no event.
        dispatchPinch(null)
        // Applies only the increment since the previous frame, because translateBy adds to the
        // matrix.
        translateBy(x - animatedX, y - animatedY)
        animatedX = x
        animatedY = y
    }

    /**
     * The fitted rect without pan or zoom; the sizes truncate to Int.
     */
    val rectHeight get() = imageRect.height().toInt()
    val rectWidth get() = imageRect.width().toInt()
    val rectLeft get() = imageRect.left
    val rectTop get() = imageRect.top

    private val displayRect: RectF
        get() = RectF(imageRect).also { transformMatrix.mapRect(it) }

    private val displayHeight get() = viewRef.get()!!.height
    private val displayWidth get() = viewRef.get()!!.width

    companion object {
        /**
         * Side of the square focus area and of the magnifier.
         */
        private val SELECTION_SIZE = 150.0f.toRoundedInt()

        private fun applyInitialLayout(controller: ViewTouchController) {
            // Fits first, then starts scale tracking, then notifies the queued listeners, so they
            // see the fitted rect.
            controller.fitImageToView()
            controller.resetScale()
            controller.runPendingActions()
        }
    }
}
