/*
 * Picks a renderer by target name and runs it against a generator built from the last bitmap given
 * to setBitmap. render returns null until setBitmap has been called.
 */
package app.facemask

import android.graphics.Bitmap
import com.welnolix.perfectme.util.BitmapUtil
import java.io.Closeable
import app.util6.Assertions

class RenderManager : Closeable {

    companion object

    private var source: FaceMaskGenerator? = null

    /**
     * Null or unrecognised names fall back to EmptyRenderer.
     */
    private fun rendererFor(target: String?): Renderer = when (target) {
        "Face" -> FaceRenderer
        "ManLook" -> ManLookRenderer
        "Body" -> OffsetBlendEffect
        "AllSkin" -> RectOverlayEffect
        "SkinBody" -> SkinBodyRenderer
        "Clothes" -> FaceRegionEffect
        else -> EmptyRenderer
    }

    fun render(target: String?): Bitmap? {
        val generator = source ?: return null
        return try {
            rendererFor(target).getRenderer().invoke(generator)
        } catch (e: Exception) {
            // Failures are reported through the assertion helper and become null.
            Assertions.assertTrueMsg(false, e)
            null
        }
    }

    override fun close() {
        source?.close()
    }

    fun setBitmap(input: Bitmap) {
        source?.close()
        // Input is scaled to fit 1080 by 1080 before the new generator replaces the closed one.
        val scaled = BitmapUtil.scaleBitmapToFit(input, 1080.0, 1080.0)
        source = FaceMaskGenerator(scaled, true)
    }
}
