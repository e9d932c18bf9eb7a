/*
 * Keeps the body feature's bitmaps in one process-wide singleton and pairs each with a state flow
 * so screens can observe changes. Source and result are written through the update functions,
 * which set the field and then the flow. The preview and wrapper setters dispose of the value they
 * replace.
 */
package com.welnolix.perfectme.ai.body

import android.graphics.Bitmap
import app.util6.BitmapWrapper
import com.welnolix.perfectme.ktutil.recycleBitmap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

object AiBodyBitmapStore {

    private val sourceState = MutableStateFlow<Bitmap?>(null)
    var sourceBitmap: Bitmap? = null
    val sourceFlow: Flow<Bitmap?> = sourceState

    private val resultState = MutableStateFlow<Bitmap?>(null)
    var resultBitmap: Bitmap? = null
    val resultFlow: Flow<Bitmap?> = resultState
    /**
     * The setter passes the old bitmap to recycleBitmap before storing the new one, so a caller
     * must not keep drawing a preview after replacing it.
     */
    var previewBitmap: Bitmap? = null
        set(value) {
            field.recycleBitmap()
            field = value
        }

    private val wrapperState = MutableStateFlow<BitmapWrapper?>(null)
    /**
     * The previous wrapper, if any, is released, then the new one is stored and published to
     * wrapperFlow.
     */
    var bitmapWrapper: BitmapWrapper? = null
        set(value) {
            field?.release()
            field = value
            wrapperState.value = value
        }
    val wrapperFlow: Flow<BitmapWrapper?> = wrapperState

    /**
     * Writing sourceBitmap directly would leave sourceFlow unchanged; this keeps both in step, and
     * the state flow skips emitting when the new value equals the current one.
     */
    fun updateSourceBitmap(bitmap: Bitmap?) {
        sourceBitmap = bitmap
        sourceState.value = bitmap
    }

    fun updateResultBitmap(bitmap: Bitmap?) {
        resultBitmap = bitmap
        resultState.value = bitmap
    }
}
