package com.welnolix.perfectme.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Before/after picture of an AI result, drawn into a shared image. Wide images (ratio over 1) are
 * stacked, others sit side by side; blend sizes the two images and mapRect gives the area they
 * take around the centre of src.
 */
abstract class DisplayAiBodyResultView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    protected var realWidth = 0
    protected var realHeight = 0

    abstract fun mapRect(src: Rect): Rect

    abstract fun blend(before: Bitmap, after: Bitmap, ratio: Float)

    object Factory {
        fun create(context: Context, designWidth: Int, ratio: Float): DisplayAiBodyResultView {
            // A ratio of exactly 1 counts as not wide and gets the side-by-side view.
            return if (ratio > 1f) {
                AiBodyResultVerticalView(context, designWidth)
            } else {
                AiBodyResultHorizontalView(context, designWidth)
            }
        }
    }

    companion object {
        /**
         * The same Factory object, for callers that reach it through the companion.
         */
        val factory = Factory

        fun create(context: Context, designWidth: Int, ratio: Float): DisplayAiBodyResultView =
            Factory.create(context, designWidth, ratio)
    }
}
