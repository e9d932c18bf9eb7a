/*
 * Renderer used for unknown targets; its render function always yields null.
 */
package app.facemask

import android.graphics.Bitmap

object EmptyRenderer : Renderer {
    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { renderEmpty(it) }

    private fun renderEmpty(generator: FaceMaskGenerator): Bitmap? = RenderUtils.loadEmptyBitmap()
}
