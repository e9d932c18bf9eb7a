/*
 * A View that forwards touch gestures to a CurveView controller and lets that controller draw its
 * content. The controller reads the view's size and requests redraws through the lambdas given at
 * construction. The enable flag is pushed to the controller and also gates touch handling: while
 * it is false, the view consumes no events.
 */
package app.brush

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import app.curve2.CurveView
import com.welnolix.video.activity.RedactActivity

class TouchOverlayView(context: RedactActivity) : View(context) {
    /**
     * Width and height are read through lambdas, so the controller gets the current size after
     * layout rather than values fixed at construction.
     */
    private val controller = CurveView(
        platform = context.provider,
        activity = context,
        getWidth = { width },
        getHeight = { height },
        postInvalidate = { invalidate() }
    )

    var enable = false
        set(value) {
            field = value
            // Keeps the controller's enabled state in step with the view.
            controller.setEnabled(value)
        }

    /**
     * 重置手势内部状态
     */
    fun resetController() {
        controller.resetTouchState()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        controller.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        // Returning false here means the view does not consume ACTION_DOWN, so the rest of that
        // gesture goes elsewhere.
        if (!enable) return false

        // The mask strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                controller.onTouchDown(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // Once a second finger is down, a move ends scrolling instead of moving the touch
                // point.
                if (event.pointerCount >= 2) {
                    controller.onScrollEnd()
                } else {
                    controller.onTouchMove(event.x, event.y)
                }
            }

            MotionEvent.ACTION_UP -> {
                controller.onTouchEnd()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                controller.onPointerDown()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                controller.onPointerUp()
            }

            // A cancelled gesture ends the same way as a lifted finger.
            MotionEvent.ACTION_CANCEL -> {
                controller.onTouchEnd()
            }
        }
        return true
    }
}
