/*
 * Holds fixed output sizes and picks the one whose aspect ratio best fits a bitmap.
 */
package com.welnolix.perfectme.ai.toon

import android.graphics.Bitmap
import kotlin.math.abs

object ToonSizes {

    // Flat list of (width, height) pairs
    val sizes = listOf(
        640, 640,
        432, 768,
        768, 432,
        680, 510,
        510, 680,
        768, 432,
        432, 768,
        680, 504,
        504, 680,
        512, 512
    )

    fun findClosestSizeIndex(bitmap: Bitmap): Int {
        val aspectRatio = bitmap.width * 1f / bitmap.height
        // 1000 means no match yet, so the first pair is normally taken.
        var closestDeltaRatio = 1000f
        var closestIndex = 0
        var closestSize = bitmap.width

        for (i in 0 until sizes.size / 2) {
            val w = sizes[i * 2]
            val h = sizes[i * 2 + 1]
            val ratio = w * 1f / h
            val deltaRatio = abs(ratio - aspectRatio)
            // Ratios within 1e-4 count as equal, and the width nearer the bitmap's wins. Example:
            // 500x500 first takes 640x640 at index 0, then 512x512 at index 9 is 12 px away versus
            // 140, so 9 is returned.
            if (abs(closestDeltaRatio - deltaRatio) < 1e-4) {
                if (abs(w - bitmap.width) < abs(closestSize - bitmap.width)) {
                    closestIndex = i
                    closestSize = w
                }
            } else if (deltaRatio < closestDeltaRatio) {
                closestDeltaRatio = deltaRatio
                closestIndex = i
                closestSize = w
            }
        }
        return closestIndex
    }

}
