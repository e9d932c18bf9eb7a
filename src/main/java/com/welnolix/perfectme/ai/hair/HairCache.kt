/*
 * Process-wide holder for hair-editing bitmaps, a parameter object and a rectangle, plus a map of
 * bitmaps keyed by type string. clear recycles every held bitmap before dropping the references
 * and nulling the other fields.
 */
package com.welnolix.perfectme.ai.hair

import android.graphics.Bitmap
import android.graphics.RectF
import com.welnolix.perfectme.ktutil.recycleBitmap
import model.HairParam

object HairCache {
    var bitmap: Bitmap? = null
    var maskBitmap: Bitmap? = null
    var thumbBitmap: Bitmap? = null
    var param: HairParam? = null
    var rect: RectF? = null
    val bitmapMap: MutableMap<String, Bitmap> = mutableMapOf()

    fun clear() {
        bitmap.recycleBitmap()
        bitmap = null
        maskBitmap.recycleBitmap()
        maskBitmap = null
        thumbBitmap.recycleBitmap()
        thumbBitmap = null
        bitmapMap.values.forEach { it.recycleBitmap() }
        bitmapMap.clear()
        rect = null
        param = null
    }


    /**
     * Returns null when nothing is stored under that type, including after clear.
     */
    fun getBitmapByType(type: String): Bitmap? = bitmapMap[type]
}
