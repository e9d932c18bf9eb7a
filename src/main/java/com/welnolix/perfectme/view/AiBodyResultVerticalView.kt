/*
 * Stacks a before and an after bitmap vertically, scaled to a design width. blend sets both
 * bitmaps and stores their shared size in realWidth and realHeight. mapRect reads those fields, so
 * blend has to run before it.
 */
package com.welnolix.perfectme.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import com.welnolix.perfectme.databinding.ViewAiBodyResVBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import kotlin.math.roundToInt

class AiBodyResultVerticalView(
    context: Context,
    private val designWidth: Int
) : DisplayAiBodyResultView(context, null) {

    private val binding = ViewAiBodyResVBinding.inflate(LayoutInflater.from(context), this, true)

    override fun mapRect(src: Rect): Rect {
        val dividerHeight =
            (2.toRoundedInt() * designWidth * 1.0f / 1080).toInt()
        val dw = realWidth
        // The bounds span one image width and two image heights plus the scaled divider, centred
        // on the centre of src.
        val dh = realHeight * 2 + dividerHeight
        val centerF = PointF(
            (src.left + src.right) / 2.0f, (src.top + src.bottom) / 2.0f
        )
        return Rect(
            (centerF.x - dw / 2.0f).toInt(),
            (centerF.y - dh / 2.0f).toInt(),
            (centerF.x + dw / 2.0f).toInt(),
            (centerF.y + dh / 2.0f).toInt()
        )
    }

    override fun blend(before: Bitmap, after: Bitmap, ratio: Float) {
        binding.star.setImageBitmap(before)
        binding.mask.setImageBitmap(after)
        val maxHeight = ((designWidth - 2.toRoundedInt()) / 2.0f).roundToInt()
        // Width is the limit only when ratio (width over height) exceeds designWidth/maxHeight. If
        // 2.toRoundedInt() is 6 at designWidth 1080, maxHeight is 537 and the cut-off is about
        // 2.01: ratio 3 gives 1080×360 and ratio 0.75 gives 402×537.
        if (ratio > designWidth * 1.0f / maxHeight) {
            realWidth = designWidth
            realHeight = (realWidth / ratio).toInt()
        } else {
            realHeight = maxHeight
            realWidth = (realHeight * ratio).toInt()
        }
        val secondIconLayoutParams = binding.star.layoutParams
        secondIconLayoutParams.width = realWidth
        secondIconLayoutParams.height = realHeight
        binding.star.layoutParams = secondIconLayoutParams
        val firstIconLayoutParams = binding.mask.layoutParams
        firstIconLayoutParams.width = realWidth
        firstIconLayoutParams.height = realHeight
        binding.mask.layoutParams = firstIconLayoutParams
    }
}
