/*
 * Runs skin smoothing on a bitmap through a shared processor. It uses the high-quality model when
 * its segment file is present and the flag allows it, and the base model otherwise.
 */
package app.skin

import android.graphics.Bitmap
import app.util6.ToastUtil
import beauty.BeautyProcessor
import drametro.SegmentDownloader

object SkinSmoother {

    // Whether the high-quality skin model may be used when its segment is present.
    private var enabled = true

    fun smooth(src: Bitmap): Bitmap = smoothBitmap(src)

    fun smoothBitmap(src: Bitmap, isHDModel: Boolean = true): Bitmap {
        val dest = BeautyProcessor.newSmallBitmap()
        if (SegmentDownloader.segmentExists("57819c536a01f74b.dat") && enabled) {
            BeautyProcessor.process(src, dest, BeautyProcessor.ModelType.SKIN_HIGH)
        } else {
            BeautyProcessor.process(src, dest, BeautyProcessor.ModelType.SKIN)
        }
        return dest!!
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
        // Also shows the new value as a toast, such as "false".
        ToastUtil.showText(enable.toString())
    }

    fun getEnabled() = enabled

    /**
     * Releases both model types, since either may have been used.
     */
    fun releaseModels() {
        BeautyProcessor.releaseProcessor(BeautyProcessor.ModelType.SKIN)
        BeautyProcessor.releaseProcessor(BeautyProcessor.ModelType.SKIN_HIGH)
    }
}
