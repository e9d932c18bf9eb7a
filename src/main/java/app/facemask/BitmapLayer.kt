package app.facemask

import android.graphics.Bitmap
import android.graphics.Rect
import com.welnolix.perfectme.util.BitmapUtil

/**
 * Holds a bitmap layer.
 */
class BitmapLayer(private val image: Bitmap) {

    /**
     * Crop bitmap to given bounds; on failure returns an empty bitmap of the full size
     */
    fun crop(rect: Rect): Bitmap {
        return try {
            // This throws when the rect leaves the image or is empty. The fallback is then
            // full-size and transparent, not rect-sized.
            Bitmap.createBitmap(image, rect.left, rect.top, rect.width(), rect.height())
        } catch (e: Exception) {
            e.printStackTrace()
            Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Returns the held bitmap itself, and recycle() invalidates it.
     */
    fun getBitmap(): Bitmap = image

    fun recycle() {
        BitmapUtil.recycle(image)
    }
}
