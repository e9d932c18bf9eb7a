/*
 * Builds a face mask by stacking the generator's mask and contour bitmaps onto a fit-frame canvas
 * and cutting out the dilated feature bitmap. It then blurs the result and returns it only if it
 * holds enough content.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.welnolix.perfectme.util.BitmapUtil

object FaceRenderer : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { renderFace(it) }

    private fun renderFace(generator: FaceMaskGenerator): Bitmap? {
        val fitFrame = RenderUtils.getFitFrame(generator)
        val canvasBitmap = RenderUtils.allocateBitmap(fitFrame)
        val maskBitmap = generator.getMaskBitmap()
        val featureBitmap = generator.getFeatureBitmap()
        val contourBitmap = generator.getContourBitmap()
        val dilatedFeature = MorphUtils.dilate(featureBitmap, 3f)

        val canvas = Canvas(canvasBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val targetRect = Rect(0, 0, fitFrame.width().toInt(), fitFrame.height().toInt())

        RenderUtils.drawLayer(maskBitmap, canvas, targetRect, paint)
        RenderUtils.drawLayer(contourBitmap, canvas, targetRect, paint)
        // From here each draw erases canvas pixels where the dilated features are opaque, so
        // features are excluded from the mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        RenderUtils.drawLayer(dilatedFeature, canvas, targetRect, paint)

        // Only the locally made dilated copy is recycled; the generator's bitmaps are left alone.
        BitmapUtil.recycle(dilatedFeature)
        val blurred = MorphUtils.blur(canvasBitmap, 5)
        if (canvasBitmap != blurred) {
            BitmapUtil.recycle(canvasBitmap)
        }
        // Results that are too sparse are recycled and reported as null.
        return if (Renderer.CONFIG.hasEnoughContent(blurred)) {
            blurred
        } else {
            BitmapUtil.recycle(blurred)
            null
        }
    }
}
