package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.scaleAroundCenter
import com.welnolix.perfectme.util.BitmapUtil

// Overlay skin region with hand rect exclusions
object RectOverlayEffect : Renderer {

    override fun getRenderer(): (FaceMaskGenerator) -> Bitmap? = { this.render(it) }

    private fun render(engine: FaceMaskGenerator): Bitmap? {
        val faceRect = Rect()

        // Check if region is valid
        if (!engine.computeRegion(faceRect, engine.width, engine.height)) {
            // An invalid region returns null before any bitmap is allocated.
            return null
        }

        val frame = RenderUtils.getFitFrame(engine)
        val output = RenderUtils.allocateBitmap(frame)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Step 1: Create dilated skin bitmap with pure white
        var dilatedBitmap = MorphUtils.dilate(engine.getPoseBitmap(), 3.0f)
        // Canvas throws for an immutable bitmap, so the dilated bitmap has to be mutable.
        val tempCanvas = Canvas(dilatedBitmap)
        // SRC_IN: keep skin pixels, paint pure white
        tempCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)

        // Get all hand rects
        val handRects = engine.getHandRects()

        // Draw white-painted skin bitmap first (the "positive" region)
        val dstRect = Rect(0, 0, frame.width().toInt(), frame.height().toInt())
        // This is drawn while the paint has no xfermode, so the white skin is laid down with
        // SRC_OVER before any cuts.
        RenderUtils.drawLayer(dilatedBitmap, canvas, dstRect, paint)
        dilatedBitmap.recycleBitmap()

        // Step 2: Cut away hand regions using DST_OUT
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // Hand rects are treated as unit fractions and multiplied by the canvas size.
        for (handRect in handRects) {
            // For each hand rect, expand it significantly (scale 1.8 x 1.5)
            val expandedRect = RectF(handRect).scaleAroundCenter(1.8f, 1.5f)

            // Map to canvas coordinates
            val left = expandedRect.left * canvas.width
            // The top is pushed further up by 0.3 of the expanded height. For example, an expanded
            // height of 0.3 on a 1000 px canvas moves the top up by 90 px.
            val top = expandedRect.top * canvas.height - expandedRect.height() * 0.3f * canvas.height
            val right = expandedRect.right * canvas.width
            val bottom = expandedRect.bottom * canvas.height

            // Cut this region from the skin
            canvas.drawRect(left, top, right, bottom, paint)
        }

        // Step 3: Cut out body bitmap
        RenderUtils.drawLayer(
            engine.getBodyBitmap(),
            canvas,
            dstRect,
            paint
        )

        // Step 4: Cut out hand mask
        val handMask = engine.getHandMask()
        // The paint still has DST_OUT from step 2, so both this draw and the body draw above
        // subtract.
        if (handMask != null) {
            handMask.getBitmap()?.let { handBitmap ->
                RenderUtils.drawLayer(handBitmap, canvas, dstRect, paint)
            }
        }

        // Validate final result
        return if (Renderer.CONFIG.hasEnoughContent(output)) {
            // This result is not blurred and is checked with hasEnoughContent, not isMaskValid.
            output
        } else {
            // A rejected output is recycled, so returning null does not leak it.
            BitmapUtil.recycle(output)
            null
        }
    }
}
