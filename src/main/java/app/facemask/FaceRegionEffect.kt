/*
 * Builds a blurred face mask bitmap for a FaceMaskGenerator, or null when no face rect is computed
 * or the result fails validation. render fills the engine's face rect in red on a frame-sized
 * canvas and keeps only the part covered by the segmentation bitmap. It then erases, with DST_OUT,
 * the rects of every detected face drawn on a separate layer, and the hand mask when one exists.
 * One Paint is reused throughout, so each xfermode it is given stays in force for every later
 * draw.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.welnolix.perfectme.ktutil.toUnitRange
import com.welnolix.perfectme.util.BitmapUtil

// Face region + brightness + hand mask composite
object FaceRegionEffect : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { this.render(it) }

    private fun render(engine: FaceMaskGenerator): Bitmap? {
        val faceRect = RectF()

        // Check if face rect is valid
        if (!engine.computeFaceRect(faceRect, 1, 1)) {
            // Returning here, before any bitmap is allocated, leaves nothing to recycle.
            return null
        }

        val faceMask = engine.getSegmentation()
        val frame = RenderUtils.getFitFrame(engine)
        val output = RenderUtils.allocateBitmap(frame)

        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.RED
        paint.style = Paint.Style.FILL_AND_STROKE

        // Draw face rects to brightness layer
        val brightnessBitmap = Bitmap.createBitmap(
            frame.width().toInt(),
            frame.height().toInt(),
            Bitmap.Config.ARGB_8888
        )
        val brightnessCanvas = Canvas(brightnessBitmap)

        for (facePim in engine.getFaceData().faces) {
            val rect = facePim.getFaceRect()
            // Normalize the face rect; y is flipped when mapped to the canvas
            val bounds = rect.toUnitRange()

            // Y is flipped against the canvas: with a canvas height of 200 and bounds[1] = 0.25,
            // top = 200 - 50 = 150.
            val left = bounds.get(0) * brightnessCanvas.width
            val top = brightnessCanvas.height - bounds.get(1) * brightnessCanvas.height
            val right = bounds.get(2) * brightnessCanvas.width
            val bottom = brightnessCanvas.height - bounds.get(3) * brightnessCanvas.height
            brightnessCanvas.drawRect(left, top, right, bottom, paint)
        }

        // Draw face rect
        val scaledFaceRect = MorphUtils.scaleRect(faceRect, canvas.width, canvas.height)
        // The paint has no xfermode yet, so this red rect and the face rects above are drawn
        // normally.
        canvas.drawRect(scaledFaceRect, paint)

        val dstRect = Rect(0, 0, canvas.width, canvas.height)

        // Apply face mask (SRC_IN)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // SRC_IN keeps the mask's pixels only where the red face rect already has alpha.
        RenderUtils.drawLayer(faceMask.getBitmap(), canvas, dstRect, paint)

        // Subtract brightness mask
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // DST_OUT erases output wherever the face-rect layer has alpha.
        RenderUtils.drawLayer(brightnessBitmap, canvas, dstRect, paint)
        // The temporary layer is recycled right after its only use.
        BitmapUtil.recycle(brightnessBitmap)

        // Subtract hand mask if present
        val handMask = engine.getHandMask()
        // The paint still carries DST_OUT, so the hand mask is subtracted rather than drawn.
        if (handMask != null) {
            handMask.getBitmap()?.let { handBitmap ->
                RenderUtils.drawLayer(handBitmap, canvas, dstRect, paint)
            }
        }

        // Blur the mask
        val result = MorphUtils.blur(output, 5)
        // blur may return its input; recycling only a different object keeps the result usable.
        if (result !== output) BitmapUtil.recycle(output)

        // Validate and return
        return if (RenderUtils.isMaskValid(engine, result)) {
            result
        } else {
            // On failure the mask is recycled here, because the caller only receives null.
            BitmapUtil.recycle(result)
            null
        }
    }
}
