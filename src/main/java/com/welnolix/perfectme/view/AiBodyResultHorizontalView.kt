/*
 * Shows a before and an after bitmap side by side with a divider, scaled to a design width. blend
 * sets both bitmaps, scales the text, label and divider by designWidth/1080, and stores the shared
 * image size in realWidth and realHeight. mapRect reads those fields, so blend must run first.
 */
package com.welnolix.perfectme.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import com.welnolix.perfectme.databinding.ViewAiBodyResHBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import kotlin.math.roundToInt

internal class AiBodyResultHorizontalView(
    context: Context,
    private val designWidth: Int
) : DisplayAiBodyResultView(context, null) {
    private val binding: ViewAiBodyResHBinding =
        ViewAiBodyResHBinding.inflate(LayoutInflater.from(context), this, true)


    override fun mapRect(src: Rect): Rect {
        // Uses the same formula as the divider width in blend, so the two must change together or
        // the bounds will not match the layout.
        val dividerWidth = (2.toRoundedInt() * designWidth * 1.0f / 1080).toInt()
        val dw = realWidth * 2 + dividerWidth
        val dh = realHeight
        val centerF = PointF(
            (src.left + src.right) / 2.0f, (src.top + src.bottom) / 2.0f
        )
        // Centres a rect covering both images and the divider on the centre of src. For example,
        // src (0,0,100,100) with realWidth 400, divider 4 and realHeight 600 gives
        // (-352,-250,452,350).
        return Rect(
            (centerF.x - dw / 2.0f).toInt(),
            (centerF.y - dh / 2.0f).toInt(),
            (centerF.x + dw / 2.0f).toInt(),
            (centerF.y + dh / 2.0f).toInt()
        )
    }

    override fun blend(before: Bitmap, after: Bitmap, ratio: Float) {
        binding.title.setTextSize(designWidth * 12.0f / 1080f)
        binding.subTitle.setTextSize(designWidth * 12.0f / 1080f)
        val labelLayoutParams = binding.vip.layoutParams
        labelLayoutParams.width = (100.toRoundedInt() * designWidth * 1.0f / 1080f).toInt()
        binding.vip.layoutParams = labelLayoutParams
        val dividerWidth =
            (2.toRoundedInt() * designWidth * 1.0f / 1080f).toInt()

        val lp = binding.line.getLayoutParams()
        lp.width = dividerWidth
        binding.line.setLayoutParams(lp)

        binding.star.setImageBitmap(before)
        binding.mask.setImageBitmap(after)
        val maxWidth = ((designWidth - dividerWidth) / 2.0f).roundToInt()
        // ratio is width over height, since the height is derived as width/ratio. Width is the
        // limit only above maxWidth/designWidth. If the divider is 6 at designWidth 1080, maxWidth
        // is 537: ratio 0.75 gives 537×716 and ratio 0.4 gives 432×1080.
        if (ratio > maxWidth * 1.0f / designWidth) {
            realWidth = maxWidth
            realHeight = (realWidth / ratio).toInt()
        } else {
            realHeight = designWidth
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
