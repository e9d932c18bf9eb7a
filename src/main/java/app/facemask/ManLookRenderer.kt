/*
 * Draws the generator's segmentation, cropped to its region, into the matching region of a
 * fit-frame canvas, then blurs and validates it.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.welnolix.perfectme.util.BitmapUtil

object ManLookRenderer : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { renderManLook(it) }

    private fun renderManLook(generator: FaceMaskGenerator): Bitmap? {
        val fitFrame = RenderUtils.getFitFrame(generator)
        val contentRect = Rect()
        // The region is computed at fit-frame scale; no region means no mask.
        if (!generator.computeRegion(contentRect, fitFrame.width().toInt(), fitFrame.height().toInt())) {
            return null
        }

        val segmentation = generator.getSegmentation()
        val originalRect = Rect()
        // The same region is computed at the segmentation bitmap's own size, so the crop covers
        // the same part of the image. Its result is not checked.
        generator.computeRegion(originalRect, segmentation.getBitmap().width, segmentation.getBitmap().height)
        val croppedBitmap = segmentation.crop(originalRect)
        val canvasBitmap = RenderUtils.allocateBitmap(fitFrame)
        val canvas = Canvas(canvasBitmap)
        val targetRect = Rect(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom)

        RenderUtils.drawBitmapRect(croppedBitmap, canvas, targetRect)
        // A crop that returns the segmentation bitmap itself must not be recycled, since
        // segmentation still hands it out.
        if (croppedBitmap != segmentation.getBitmap()) {
            BitmapUtil.recycle(croppedBitmap)
        }

        val blurred = MorphUtils.blur(canvasBitmap, 5)
        // The canvas is recycled only when blur returns a different bitmap.
        if (blurred !== canvasBitmap) BitmapUtil.recycle(canvasBitmap)
        return if (RenderUtils.isMaskValid(generator, blurred)) {
            blurred
        } else {
            BitmapUtil.recycle(blurred)
            null
        }
    }
}
