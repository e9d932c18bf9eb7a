/*
 * Builds a blurred face mask from the engine's pose bitmap, or null when the engine has no
 * face-region bitmap or the result fails validation. The pose bitmap is drawn three times into a
 * frame-sized canvas, with left edges at 5, -5 and 0. The face-region bitmap then clips the result
 * with DST_IN, and the mask bitmap and optional hand mask are erased with DST_OUT. One Paint
 * carries each xfermode into every draw after it.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.welnolix.perfectme.util.BitmapUtil

// Face region mask built from shifted copies of the pose bitmap
object OffsetBlendEffect : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { this.render(it) }

    private fun render(engine: FaceMaskGenerator): Bitmap? {
        // Returning before allocation means no bitmap needs recycling on this path.
        val faceMaskBitmap = engine.getFaceRegionBitmap() ?: return null

        val frame = RenderUtils.getFitFrame(engine)
        val output = RenderUtils.allocateBitmap(frame)
        val canvas = Canvas(output)
        val poseBitmap = engine.getPoseBitmap()
        val maskBitmap = engine.getMaskBitmap()
        // No xfermode is set yet, so the three pose draws composite normally. For a frame width of
        // 100 their destination rects span 5..100, -5..100 and 0..100.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Draw the same source several times with shifted destination rects

        // Draw 1: left edge at +5
        RenderUtils.drawLayer(
            poseBitmap,
            canvas,
            Rect(5, 0, frame.width().toInt(), frame.height().toInt()),
            paint
        )

        // Draw 2: left edge at -5
        RenderUtils.drawLayer(
            poseBitmap,
            canvas,
            Rect(-5, 0, frame.width().toInt(), frame.height().toInt()),
            paint
        )

        // Draw 3: No offset
        RenderUtils.drawLayer(
            poseBitmap,
            canvas,
            Rect(0, 0, frame.width().toInt(), frame.height().toInt()),
            paint
        )

        // Apply face mask (DST_IN)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_IN keeps the drawn pose pixels only where the face-region bitmap has alpha.
        RenderUtils.drawLayer(
            faceMaskBitmap,
            canvas,
            Rect(0, 0, frame.width().toInt(), frame.height().toInt()),
            paint
        )

        // Subtract mask (DST_OUT)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // DST_OUT removes canvas pixels wherever the mask bitmap has alpha.
        RenderUtils.drawLayer(
            maskBitmap,
            canvas,
            Rect(0, 0, frame.width().toInt(), frame.height().toInt()),
            paint
        )

        // Subtract hand mask if present
        val handMask = engine.getHandMask()
        // The paint is still in DST_OUT, so the hand bitmap cuts its area away.
        if (handMask != null) {
            handMask.getBitmap()?.let { handBitmap ->
                RenderUtils.drawLayer(
                    handBitmap,
                    canvas,
                    Rect(0, 0, frame.width().toInt(), frame.height().toInt()),
                    paint
                )
            }
        }

        // Blur the mask
        val blurredOutput = MorphUtils.blur(output, 5)
        // The unblurred bitmap is recycled only when blur produced a separate object.
        if (blurredOutput !== output) BitmapUtil.recycle(output)

        // Validate mask
        return if (RenderUtils.isMaskValid(engine, blurredOutput)) {
            blurredOutput
        } else {
            // The rejected mask is recycled because the caller receives null.
            BitmapUtil.recycle(blurredOutput)
            null
        }
    }
}
