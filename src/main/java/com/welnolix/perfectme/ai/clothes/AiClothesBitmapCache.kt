/*
 * Keeps the AI clothes images as process-wide singleton state: the original, the mask, the result
 * and a BitmapWrapper. The original, the mask and the wrapper each live in a plain field and also
 * in a private MutableStateFlow exposed as a read-only Flow. Only the update functions keep the
 * field and the flow in step and notify collectors. Replacing the result or the wrapper recycles
 * or releases the old one first.
 */
package com.welnolix.perfectme.ai.clothes

import android.graphics.Bitmap
import com.welnolix.perfectme.ktutil.recycleBitmap
import app.util6.BitmapWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

object AiClothesBitmapCache {

    // 原图
    var mainBitmap: Bitmap? = null

    private val mainBitmapState = MutableStateFlow<Bitmap?>(null)
    val mainBitmapFlow: Flow<Bitmap?> = mainBitmapState

    // 蒙版图
    var maskBitmap: Bitmap? = null

    private val maskBitmapState = MutableStateFlow<Bitmap?>(null)
    val maskBitmapFlow: Flow<Bitmap?> = maskBitmapState

    // 结果图，替换时回收旧图
    var resultBitmap: Bitmap? = null
        set(value) {
            field.recycleBitmap()
            field = value
        }

    private var wrapper: BitmapWrapper? = null
    private val wrapperState = MutableStateFlow<BitmapWrapper?>(null)
    val wrapperFlow: Flow<BitmapWrapper?> = wrapperState

    // 释放旧的包装后替换，并通知订阅者
    fun updateWrapper(value: BitmapWrapper?) {
        wrapper?.release()
        wrapper = value
        wrapperState.value = value
    }

    fun updateMainBitmap(bitmap: Bitmap?) {
        mainBitmap = bitmap
        mainBitmapState.value = bitmap
    }

    fun updateMaskBitmap(bitmap: Bitmap?) {
        maskBitmap = bitmap
        maskBitmapState.value = bitmap
    }

    fun clear() {
        mainBitmap.recycleBitmap()
        updateMainBitmap(null)
        resultBitmap.recycleBitmap()
        resultBitmap = null
        wrapper?.release()
        // Nulling the field first turns the release inside updateWrapper into a no-op, so that
        // call only pushes null to collectors.
        wrapper = null
        updateWrapper(null)
    }

}
