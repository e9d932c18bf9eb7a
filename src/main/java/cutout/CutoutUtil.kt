package cutout

import android.graphics.Bitmap
import com.prilaren.jni.segment.SegmentProcessor

/**
 * Cuts the person out of a photo for the AI selfie: returns the segmentation mask at the photo's
 * size. The human model is the only segmenter here, so every cutout mode uses it.
 */
object CutoutUtil {
    @JvmStatic
    fun cutout(bitmap: Bitmap, mode: Int): Bitmap {
        // The model runs at width 320 with the photo's aspect ratio, as AutoSegUtil does.
        val h = maxOf(1, (320f * bitmap.height / bitmap.width).toInt())
        // maxOf keeps a very wide photo above zero height; a 4000x3000 photo gives 320x240.
        val small = Bitmap.createBitmap(320, h, Bitmap.Config.ARGB_8888)
        SegmentProcessor.processHuman(bitmap, small)
        val mask = Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
        // createScaledBitmap can return the same bitmap when no scaling is needed, so that one
        // must not be recycled.
        if (mask != small) small.recycle()
        return mask
    }
}
