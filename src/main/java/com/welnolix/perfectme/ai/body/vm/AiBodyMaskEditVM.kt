/*
 * Backs the body-mask editing screen: state holds the edit mode, enabled flag and strength, while
 * event carries one-off signals for the view. setMask takes ownership of the latest mask bitmap,
 * recycling the one it replaces, and reports whether the mask has enough content. undo and redo
 * are throttled toggles of the enabled flag. save turns the current mask white and, depending on
 * the edit mode, updates the store's result bitmap or replaces its wrapped bitmap, then tells the
 * view to hide the original.
 */
package com.welnolix.perfectme.ai.body.vm

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import app.facemask.Renderer
import app.util7.ClickThrottle
import app.util6.BitmapWrapper
import app.util6.setState

class AiBodyMaskEditVM : ViewModel() {

    private val stateLiveData = NonNullLiveData(AiBodyMaskState())
    val state: LiveData<AiBodyMaskState>
        get() = stateLiveData
    private var currentMask: Bitmap? = null

    private val eventData = MutableLiveData<MaskViewState>()
    val event: LiveData<MaskViewState>
        get() = eventData

    private fun hasMask(mask: Bitmap): Boolean {
        return Renderer.CONFIG.hasEnoughContent(mask)
    }

    private fun postEvent(event: MaskViewState) {
        // Sets value directly, so every caller must be on the main thread.
        eventData.value = event
    }

    fun setMask(mask: Bitmap) {
        // The identity check stops a bitmap that is set again from being recycled. Any previous
        // mask is recycled, so callers must not keep using it.
        if (currentMask != mask) {
            BitmapUtil.recycle(currentMask)
            currentMask = mask
        }
        postEvent(MaskViewState.AvailableMask(hasMask(mask)))
    }

    fun setMode(mode: Int) {
        stateLiveData.setState {
            editMode = mode
            // Only mode 0 starts enabled; any other mode turns enabled off.
            enabled = (mode == 0)
        }
    }

    fun setWeight(weight: Float) {
        stateLiveData.setState {
            strength = weight
        }
    }

    fun undo() {
        // Undo only re-enables when the flag is off, and redo only disables when it is on, so
        // repeated taps change nothing further.
        if (ClickThrottle.isClickAllowed()) {
            if (!stateLiveData.value.enabled) {
                stateLiveData.setState {
                    enabled = true
                }
            }
        }
    }

    fun redo() {
        if (ClickThrottle.isClickAllowed()) {
            if (stateLiveData.value.enabled) {
                stateLiveData.setState {
                    enabled = false
                }
            }
        }
    }

    fun showLoading() {
        postEvent(MaskViewState.ShowOrigin(true))
    }

    fun hideLoading() {
        postEvent(MaskViewState.ShowOrigin(false))
    }

    fun save(view: View) {
        // A disabled view makes save a no-op, and no event is posted.
        if (!view.isEnabled) return
        currentMask?.let {
            val mask = BitmapUtil.applyColorMask(it, Color.WHITE)
            // Relies on the state given to NonNullLiveData at creation. Mode 0 updates the result
            // bitmap, and every other mode replaces the wrapper.
            when (state.value!!.editMode) {
                0 -> {
                    AiBodyBitmapStore.updateResultBitmap(mask)
                }

                else -> {
                    AiBodyBitmapStore.bitmapWrapper = BitmapWrapper.wrap(mask)
                }
            }
        }
        // Posted even when no mask has been set.
        postEvent(MaskViewState.HideOrigin)
    }
}
