/*
 * Shared helpers for the renderers: sizing a canvas from the generator's aspect ratio, drawing
 * bitmaps scaled into a rectangle, and validating a finished mask. Validation counts opaque pixels
 * inside the generator's region before running the config's content check.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.util6.GeometryUtils2

object RenderUtils {

    fun isMaskValid(generator: FaceMaskGenerator, bitmap: Bitmap): Boolean {
        return hasEnoughOpaquePixels(generator, bitmap)
    }

    fun drawLayer(source: Bitmap, canvas: Canvas, destRect: Rect, paint: Paint) {
        drawBitmapRect(source, canvas, destRect, paint)
    }

    fun allocateBitmap(rect: RectF): Bitmap = createBlankBitmap(rect)

    fun getFitFrame(generator: FaceMaskGenerator): RectF = computeFitRect(generator)

    fun loadEmptyBitmap(): Bitmap? = emptyBitmap()

    /**
     * Returns false when no region exists at the bitmap's size; otherwise both the region coverage
     * test and the config check must pass.
     */
    private fun hasEnoughOpaquePixels(generator: FaceMaskGenerator, bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        val targetRect = Rect()
        if (!generator.computeRegion(targetRect, width, height)) {
            return false
        }

        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var opaqueCount = 0
        for (y in 0 until height) {
            if (y < targetRect.top || y > targetRect.bottom) continue
            val rowOffset = y * width
            for (x in 0 until width) {
                if (x < targetRect.left || x > targetRect.right) continue
                // Alpha above 0x14 counts as opaque; rows and columns are compared against the
                // region bounds inclusively.
                if (Color.alpha(pixels[rowOffset + x]) > 0x14) {
                    opaqueCount++
                }
            }
        }

        // At least 10% of the region has to be covered
        val minPixels = targetRect.width() * targetRect.height() * 0.1
        // For a 200 by 100 region the count must reach 2000.
        if (opaqueCount < minPixels) {
            return false
        }
        return Renderer.CONFIG.hasEnoughContent(bitmap)
    }

    fun drawBitmapRect(source: Bitmap, canvas: Canvas, destRect: Rect, paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)) {
        // The whole source is stretched to destRect.
        val srcRect = Rect(0, 0, source.width, source.height)
        canvas.drawBitmap(source, srcRect, destRect, paint)
    }

    private fun createBlankBitmap(rect: RectF): Bitmap {
        // Float sizes are truncated, e.g. 719.6 becomes 719.
        return Bitmap.createBitmap(rect.width().toInt(), rect.height().toInt(), Bitmap.Config.ARGB_8888)
    }

    private fun computeFitRect(generator: FaceMaskGenerator): RectF {
        val maxDim = Renderer.CONFIG.getMaxSize().toFloat()
        // Float division keeps fractions, e.g. 1080 by 720 gives 1.5, which is fitted into a
        // square of the config's maximum size.
        val aspect = generator.width * 1.0f / generator.height
        return GeometryUtils2.fitRectToAspect(maxDim, maxDim, aspect)
    }

    private fun emptyBitmap(): Bitmap? = null
}
