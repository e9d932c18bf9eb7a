/*
 * Turns touch gestures over a view into strokes on a mask and into pinch zoom of dstRectF, the
 * rectangle where the mask is shown. A down starts a stroke at the touch point mapped into mask
 * pixels, and drags extend it. Up or cancel pulls dstRectF back within edgeMargin of the view,
 * notifies the listener, and finishes the stroke. Once a second finger lands, drag drawing stops
 * until the next down, and the two-finger transform scales dstRectF about the focus point.
 * dstRectF is shared with the caller and changed in place.
 */
package gesture

import android.graphics.RectF
import android.view.MotionEvent
import app.drawing2.StrokeCanvas
import com.welnolix.perfectme.ktutil.offsetRectFX
import com.welnolix.perfectme.ktutil.offsetRectFY
import com.welnolix.perfectme.ktutil.toRoundedInt
import kotlin.math.min

class DragZoomController(
    private var viewWidth: Int,
    private var viewHeight: Int,
    private val mask: StrokeCanvas,
    private val dstRectF: RectF
) {

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Holds the current finger position in view pixels. It starts at the down point and moves by
     * each drag delta.
     */
    var offsetX = 0f
    var offsetY = 0f
    var dragging = false
    private var scale = 1f
    private var minScale = 0.5f
    private var maxScale = 5f

    private var edgeMargin = 200f
    /**
     * Brush radius in view pixels, before onDown converts it to mask pixels.
     */
    var threshold = 30f.toRoundedInt()
    var enabled = true

    /**
     * Setting a listener reports the current rectangle at once, so the caller is in sync before
     * any gesture.
     */
    var listener: ((RectF) -> Unit)? = null
        set(value) {
            field = value
            value?.invoke(dstRectF)
        }

    private val gestureListener = object :TouchGestureAdapter(){
        private var dragAllowed = true
        private var zoomAllowed = true
        override fun onTouchCancel(x: Float, y: Float) {
            super.onTouchCancel(x, y)
            dragging = false

            // Boundary checking
            clampToBounds()
        }

        override fun onDown(x: Float, y: Float) {
            super.onDown(x, y)
            // Each new touch re-enables drawing by drag, which a two-finger gesture turns off.
            dragAllowed = true
            zoomAllowed = true
            lastTouchX = x
            offsetX = x
            lastTouchY = y
            offsetY = y

            val normX = normalizeX(x)
            val normY = normalizeY(y)
            // The radius turns threshold from view pixels into mask pixels, then divides by the
            // zoom. Example: threshold 30, viewWidth 1080, mask.width 540, scale 2 gives 30 / 2 /
            // 2 = 7.5.
            // StrokeCanvas takes (x, y, strokeWidth, blurFactor, eraser): drawing adds unless
            // the add mode is off.
            mask.startStroke(
                normX * mask.width,
                normY * mask.height,
                threshold / (viewWidth * 1f / mask.width) / scale,
                0.1f,
                !enabled
            )
        }

        override fun onUp(x: Float, y: Float, cancelled: Boolean) {
            super.onUp(x, y, cancelled)
            dragging = false
            clampToBounds()
        }

        override fun onDrag(x: Float, y: Float, dx: Float, dy: Float) {
            super.onDrag(x, y, dx, dy)
            if (dragAllowed) {
                applyDrag(dx, dy)
            }
        }

        override fun onTwoFingerStart() {
            super.onTwoFingerStart()
            dragAllowed = false
        }

        override fun onTwoFingerTransform(
            dx: Float,
            dy: Float,
            focusX: Float,
            focusY: Float,
            scaleFactor: Float,
            rotation: Float
        ) {
            super.onTwoFingerTransform(dx, dy, focusX, focusY, scaleFactor, rotation)
            if (zoomAllowed) {
                dragAllowed = false
                applyZoom(dx, dy, focusX, focusY, scaleFactor)
            }
        }
    }

    fun onTouchEvent(event: MotionEvent):Boolean{
        return gestureListener.onTouchEvent(event)
    }

    /**
     * Example: viewWidth 1080, edgeMargin 200, left 950. Then 950 - 1080 = -130 > -200, so deltaX
     * = -200 + 130 = -70 and left becomes 880. When both checks on an axis hold, the second one's
     * delta wins. This runs on every up and cancel, so it also ends the stroke.
     */
    private fun clampToBounds() {
        // 右边界
        var deltaX = 0f
        if (dstRectF.right < edgeMargin) {
            deltaX = edgeMargin - dstRectF.right
        }
        // 左边界
        if (dstRectF.left - viewWidth > -edgeMargin) {
            deltaX = -edgeMargin - (dstRectF.left - viewWidth)
        }
        // 底边界
        var deltaY = 0f
        if (dstRectF.bottom < edgeMargin) {
            deltaY = edgeMargin - dstRectF.bottom
        }
        // 顶边界
        if (dstRectF.top - viewHeight > -edgeMargin) {
            deltaY = -edgeMargin - (dstRectF.top - viewHeight)
        }

        dstRectF.offsetRectFX(deltaX)
        dstRectF.offsetRectFY(deltaY)

        listener?.invoke(dstRectF)
        mask.finishStroke()
    }

    /**
     * Maps a view x to 0..1 across dstRectF. Points outside the rectangle give values outside that
     * range, and a zero width gives an infinite or NaN result.
     */
    private fun normalizeX(x: Float): Float {
        return (x - dstRectF.left) / dstRectF.width()
    }

    private fun normalizeY(y: Float): Float {
        return (y - dstRectF.top) / dstRectF.height()
    }

    private fun applyZoom(dx: Float, dy: Float, focusX: Float, focusY: Float, scaleFactor: Float) {
        val pivotXNorm = focusX - dstRectF.left
        val pivotYNorm = focusY - dstRectF.top

        // factor is the ratio actually applied after clamping. Example: scale 4 with scaleFactor
        // 1.5 gives 6, clamped to 5, so factor is 1.25. At a limit, factor is 1 and only the pan
        // moves the rectangle.
        val newScale = min(maxOf(scale * scaleFactor, minScale), maxScale)
        val factor = newScale / scale
        scale = newScale

        val newWidth = dstRectF.width() * factor
        val newHeight = dstRectF.height() * factor

        // Scaling the focus point's distance from the edge keeps the content under the focus
        // still. Example: left 100, focus 300, factor 2 gives 300 - 200 * 2 = -100, plus dx.
        val newLeft = focusX - pivotXNorm * factor + dx
        val newTop = focusY - pivotYNorm * factor + dy

        dstRectF.set(newLeft, newTop, newLeft + newWidth, newTop + newHeight)

        listener?.invoke(dstRectF)
    }

    /**
     * Dragging only extends the stroke and leaves dstRectF in place, so one finger draws and never
     * pans.
     */
    private fun applyDrag(dx: Float, dy: Float) {
        dragging = true
        offsetX += dx
        offsetY += dy

        val normX = normalizeX(offsetX)
        val normY = normalizeY(offsetY)

        mask.extendStroke(
            normX * mask.width,
            normY * mask.height
        )    }
}
