/*
 * Wraps BitmapUtil for null-tolerant validity checks and recycling; loadBitmap suspends while
 * BitmapUtil loads on Dispatchers.Default and returns its result, which may be null.
 */
package com.welnolix.perfectme.ktutil

import android.graphics.Bitmap
import com.welnolix.perfectme.util.BitmapUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun Bitmap?.isUsable(): Boolean = BitmapUtil.isBitmapValid(this)

suspend fun loadBitmap(localPath: String?): Bitmap? {
    return withContext(Dispatchers.Default) {
        BitmapUtil.loadBitmapFromPath(localPath)
    }
}

fun Bitmap?.recycleBitmap() = BitmapUtil.recycle(this)
