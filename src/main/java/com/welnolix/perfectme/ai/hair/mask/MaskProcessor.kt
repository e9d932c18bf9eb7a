/*
 * Merges two masks into a single white mask off the main thread. The original mask is drawn at its
 * own size onto a new ARGB_8888 bitmap. The extra bitmap is then stretched over the whole canvas.
 * Finally, every covered pixel is recoloured white. The caller owns the returned bitmap.
 */
package com.welnolix.perfectme.ai.hair.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MaskProcessor {
    suspend fun mergeMasks(
        oriMask: Bitmap,
        extraBitmap: Bitmap
    ) = withContext(Dispatchers.Default) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val bitmap = Bitmap.createBitmap(
            oriMask.width,
            oriMask.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(
            oriMask, 0f, 0f, paint
        )
        val src = Rect()
        val dst = Rect()
        src.set(0, 0, extraBitmap.width, extraBitmap.height)
        // The destination is the full canvas, so the extra bitmap is scaled to the original mask's
        // size whatever its own size is.
        dst.set(0, 0, canvas.width, canvas.height)
        canvas.drawBitmap(
            extraBitmap, src, dst, paint
        )
        // SRC_IN keeps each pixel's existing alpha and replaces its colour with white, so the
        // union of both masks becomes white and uncovered pixels stay transparent.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
        bitmap
    }
}
