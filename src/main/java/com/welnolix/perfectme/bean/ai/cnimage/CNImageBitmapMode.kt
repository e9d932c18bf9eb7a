/*
 * Holds a bitmap with its parameter map; release() hands the bitmap to recycleBitmap.
 */
package com.welnolix.perfectme.bean.ai.cnimage

import android.graphics.Bitmap
import com.welnolix.perfectme.ktutil.recycleBitmap

class CNImageBitmapMode(
    val image: Bitmap,
    val param: Map<String, Any>
) {
    fun release() {
        image.recycleBitmap()
    }
}
