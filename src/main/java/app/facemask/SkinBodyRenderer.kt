/*
 * Builds a body-skin mask from the pose bitmap through a chain of Porter-Duff draws, each
 * narrowing or cutting the previous result. It then blurs the mask and keeps it only if it is
 * valid.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.welnolix.perfectme.util.BitmapUtil

object SkinBodyRenderer : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { renderSkinBody(it) }

    private fun renderSkinBody(generator: FaceMaskGenerator): Bitmap? {
        // Without a face region bitmap there is nothing to build, so the renderer returns null.
        val faceRegion = generator.getFaceRegionBitmap() ?: return null
        val fitFrame = RenderUtils.getFitFrame(generator)
        val canvasBitmap = RenderUtils.allocateBitmap(fitFrame)

        val canvas = Canvas(canvasBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val poseBitmap = generator.getPoseBitmap()
        val segmentation = generator.getSegmentation()
        val maskBitmap = generator.getMaskBitmap()
        val targetRect = Rect(0, 0, fitFrame.width().toInt(), fitFrame.height().toInt())

        RenderUtils.drawLayer(poseBitmap, canvas, targetRect, paint)
        // DST_IN keeps the pose only where the face region is opaque.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        RenderUtils.drawLayer(faceRegion, canvas, targetRect, paint)
        // DST_OUT removes masked pixels. The paint keeps this mode for the optional hand mask draw
        // as well, so hands are also cut out.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        RenderUtils.drawLayer(maskBitmap, canvas, targetRect, paint)

        val handMask = generator.getHandMask()
        handMask?.getBitmap()?.let { RenderUtils.drawLayer(it, canvas, targetRect, paint) }

        // Finally the result is limited to the segmentation.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        RenderUtils.drawLayer(segmentation.getBitmap(), canvas, targetRect, paint)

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
