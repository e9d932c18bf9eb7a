/*
 * Adds two-finger pinch zoom and pan to one view, driven by touches on another. The constructor
 * attaches a touch listener to touchView that forwards events to a gesture adapter. Two-finger
 * moves scale and translate targetView directly, and lifting the fingers after such a move starts
 * a 500 ms animation that brings targetView back to scale 1 or back inside touchView's area. The
 * running animator is shared state: a new two-finger gesture cancels it, and it clears itself when
 * it ends.
 */
package com.welnolix.perfectme.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.util6.GeometryUtils2
import gesture.TouchGestureAdapter
import kotlin.jvm.internal.Ref

class PinchZoomHelper private constructor(
    private val touchView: View,
    private val targetView: View
) {

    /**
     * Instances come only from create, and construction immediately takes over touchView's touch
     * listener.
     */
    companion object Factory {
        fun create(touchView: View, targetView: View): PinchZoomHelper {
            return PinchZoomHelper(touchView, targetView)
        }
    }

    init {
        // gestureDetector is declared below and initialized after this block, but the listener
        // uses it only when events arrive, after construction has finished.
        touchView.setOnTouchListener { _, event ->
            handleTouch(event)
        }
    }

    /**
     * Limits on the scale applied during a pinch; any scale below 1 is undone when the fingers
     * lift.
     */
    private val minScale = 0.3f
    private val maxScale = 10f
    private val bounds = RectF()
    private var enabled = true

    private var animator: ValueAnimator? = null

    private val gestureDetector = object : TouchGestureAdapter() {

        // Set by any two-finger transform and reset on lift, so a tap or a one-finger touch never
        // starts the snap-back animation.
        private var transformed = false

        override fun onDown(x: Float, y: Float) {
            targetView.parent.let {
                if (it is ViewGroup) {
                    // Passing false lets the parent intercept single-finger gestures again.
                    it.requestDisallowInterceptTouchEvent(false)
                }
            }
            super.onDown(x, y)
        }

        override fun onUp(x: Float, y: Float, isCancel: Boolean) {
            if (transformed) {
                animateBackToBounds()
            }
            transformed = false
        }

        override fun onTwoFingerStart() {
            cancelAnimator()

            targetView.parent.let {
                if (it is ViewGroup) {
                    // Stops the parent from intercepting once a second finger is down, so the
                    // pinch is not taken over by a scrolling container.
                    it.requestDisallowInterceptTouchEvent(true)
                }
            }
            super.onTwoFingerStart()
        }

        override fun onTwoFingerTransform(
            x1: Float, y1: Float, x2: Float, y2: Float,
            scale: Float, move: Float
        ) {
            // The factor is clamped so the result stays within 0.3..10, and rate is the factor
            // actually applied: at scale 10 with factor 1.2, rate is 1. Both axes take the X
            // scale, which keeps the zoom uniform.
            val newScaleX = (targetView.scaleX * scale).coerceIn(minScale, maxScale)
            val rate = newScaleX / targetView.scaleX
            targetView.scaleX = newScaleX
            targetView.scaleY = newScaleX

            val centerX = computeCenterX()
            val centerY = computeCenterY()

            // With the pivot at the view's center, scaling by rate moves a point at x2 to centerX
            // + (x2 - centerX) * rate; adding the difference keeps x2 in place, and x1 is added as
            // well. Example: centerX 100, x2 150 and rate 2 move the point to 200, so translation
            // changes by x1 - 50.
            targetView.translationX += x1 + (x2 - (centerX + (x2 - centerX) * rate))
            targetView.translationY += y1 + (y2 - (centerY + (y2 - centerY) * rate))

            transformed = true
        }

    }

    private fun cancelAnimator() {
        animator?.let {
            it.cancel()
            animator = null
        }
    }


    private fun animateBackToBounds() {

        // where am I?
        val startScaleX = targetView.scaleX
        val startScaleY = targetView.scaleY
        val startX = targetView.translationX
        val startY = targetView.translationY

        // where need to be?
        val toX = Ref.FloatRef()
        val toY = Ref.FloatRef()

        if (!(startScaleX < 1 || startScaleY < 1)) {

            val tw = computeScaledWidth()
            val th = computeScaledHeight()

            val cx = computeCenterX()
            val cy = computeCenterY()

            val minW = touchView.width

            var tx = 0f
            var ty = 0f

            // A view narrower than touchView only needs its center kept within 0..width; a wider
            // one must cover touchView from edge to edge.
            if (tw < minW) {
                if (cx < 0) {
                    tx = (0 - cx)
                }
                if (cx > touchView.width) {
                    tx = touchView.width - cx
                }
            } else {

                // Example: width 1000, scaled width 1500 and center 900 give a left edge of 150,
                // so tx = 750 - 900 = -150 and the left edge lands at 0.
                val hw = tw / 2
                val l = cx - hw
                val r = cx + hw
                if (r < touchView.width) {
                    tx = touchView.width - r
                }
                // Checked after the right-edge case, so it wins when both edges show a gap.
                if (l > 0) {
                    tx = hw - cx
                }

            }

            val minH = touchView.height
            // Same rules vertically, using touchView's height.
            if (th < minH) {
                if (cy < 0) {
                    ty = (0 - cy)
                }
                if (cy > touchView.height) {
                    ty = touchView.height - cy
                }
            } else {
                val hh = th / 2
                val t = cy - hh
                val b = cy + hh
                if (b < touchView.height) {
                    ty = touchView.height - b
                }
                if (t > 0) {
                    ty = hh - cy
                }
            }

            toX.element = startX + tx
            toY.element = startY + ty

        }

        // Scale is animated only in the shrunken case; otherwise only translation moves toward the
        // computed targets.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { a: ValueAnimator ->
                val rate = (a.animatedValue as Float)
                if (startScaleX < 1 || startScaleY < 1) {
                    targetView.scaleX = GeometryUtils2.lerpFirstT(rate, startScaleX, 1f)
                    targetView.scaleY = GeometryUtils2.lerpFirstT(rate, startScaleY, 1f)
                }
                targetView.translationX = GeometryUtils2.lerpFirstT(rate, startX, toX.element)
                targetView.translationY = GeometryUtils2.lerpFirstT(rate, startY, toY.element)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Clearing the field on end leaves cancelAnimator nothing to cancel.
                    animator = null
                }
            })
            setDuration(500)
        }.also {
            it.start()
        }
    }

    private fun computeScaledWidth(): Float {
        // Size after scaling, used to decide whether targetView can fill touchView.
        return targetView.width * targetView.scaleX
    }

    private fun computeScaledHeight(): Float {
        return targetView.height * targetView.scaleY
    }

    private fun computeCenterX(): Float {
        // Center of the layout box shifted by translation; scale is left out because scaling about
        // the center pivot leaves the center in place.
        return targetView.left + targetView.width / 2f + targetView.translationX
    }

    private fun computeCenterY(): Float {
        return targetView.top + targetView.height / 2f + targetView.translationY
    }

    /**
     * Restores the identity transform at once, without animation.
     */
    fun resetTransform() {
        targetView.scaleX = 1f
        targetView.scaleY = 1f
        targetView.translationX = 0f
        targetView.translationY = 0f
    }

    private fun handleTouch(e: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed.
        if (!enabled) return false
        return gestureDetector.onTouchEvent(e)
    }

}
