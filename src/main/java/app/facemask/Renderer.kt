package app.facemask

import android.graphics.Bitmap
import com.welnolix.perfectme.util.BitmapUtil

interface Renderer {
    fun getRenderer(): (FaceMaskGenerator) -> Bitmap?

    object RendererConfig {
        private const val MAX_SIZE = 720

        // The pixel count a bitmap must have grows with its size relative to MAX_SIZE
        fun hasEnoughContent(bitmap: Bitmap, threshold: Int = 0x14): Boolean {
            val maxDim = maxOf(bitmap.width, bitmap.height)
            // Integer division, so any side under 720 needs 0 pixels and a 1080-pixel side needs
            // 100 * (1080 / 720) = 100 * 1 = 100.
            val requiredPixels = 100 * (maxDim / MAX_SIZE)
            return BitmapUtil.hasEnoughOpaquePixels(bitmap, threshold, requiredPixels)
        }

        fun getMaxSize() = MAX_SIZE
    }

    companion object {
        @JvmField
        val CONFIG = RendererConfig
    }
}
