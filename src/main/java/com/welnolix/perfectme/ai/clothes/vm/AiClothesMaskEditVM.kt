/*
 * Backs the mask-editing screen. Its UI state (edit mode, enabled flag, opacity) lives in a
 * non-null LiveData, and one-shot signals go out through a separate events LiveData. setMask keeps
 * the latest mask, recycles the one it replaces, and reports whether the mask has enough content.
 * saveMask tints the held mask white and stores it in the shared clothes bitmap cache, as a raw
 * bitmap in mode 0 and wrapped otherwise, then posts Reset. startLoading and stopLoading flip the
 * enabled flag only when the click throttle allows it and the flag would actually change.
 */
package com.welnolix.perfectme.ai.clothes.vm

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.facemask.Renderer
import app.util6.BitmapWrapper
import app.util6.setState
import app.util7.ClickThrottle
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil

class AiClothesMaskEditVM : ViewModel() {
    private val stateData = NonNullLiveData(AiClothesMaskState())
    val state: LiveData<AiClothesMaskState> = stateData

    private var maskBitmap: Bitmap? = null

    private val eventData = MutableLiveData<MaskEvent>()
    val events: LiveData<MaskEvent> = eventData

    private fun isMaskValid(mask: Bitmap): Boolean {
        return Renderer.CONFIG.hasEnoughContent(mask)
    }

    private fun postEvent(event: MaskEvent) {
        // Uses setValue, so it must be called on the main thread; a new observer also receives the
        // last posted event.
        eventData.value = event
    }

    fun setMode(mode: Int) {
        stateData.setState {
            editMode = mode
            // Only mode 0 enables editing; any other mode clears the flag.
            enabled = mode == 0
        }
    }

    fun startLoading() {
        // Returns early if the throttle rejects the click or the flag is already true, so repeated
        // taps cause no extra state emissions.
        if (!ClickThrottle.isClickAllowed() || stateData.value.enabled) return
        stateData.setState {
            enabled = true
        }
    }

    fun showProgress() {
        postEvent(MaskEvent.ShowOrigin(show = true))
    }

    fun hideProgress() {
        postEvent(MaskEvent.ShowOrigin(show = false))
    }

    fun saveMask(view: View) {
        // A disabled view saves nothing and posts no Reset.
        if (!view.isEnabled) return
        val mask = this.maskBitmap
        if (mask != null) {
            val colorMask = BitmapUtil.applyColorMask(mask, Color.WHITE)
            if (stateData.value.editMode == 0) {
                AiClothesBitmapCache.updateMaskBitmap(colorMask)
            } else {
                val wrapper = BitmapWrapper.wrap(colorMask)
                AiClothesBitmapCache.updateWrapper(wrapper)
            }
        }
        // Reset is posted even when no mask has been set.
        postEvent(MaskEvent.Reset)
    }

    fun stopLoading() {
        if (!ClickThrottle.isClickAllowed() || !stateData.value.enabled) return
        stateData.setState {
            enabled = false
        }
    }

    fun setMask(mask: Bitmap) {
        // Passing the same instance again keeps it; a different one recycles the previous mask, so
        // callers must not use an earlier mask after replacing it.
        if (maskBitmap != mask) {
            BitmapUtil.recycle(maskBitmap)
            maskBitmap = mask
        }
        postEvent(MaskEvent.AvailableMask(isMaskValid(mask)))
    }

    fun setWeight(weight: Float) {
        stateData.setState {
            opacity = weight
        }
    }
}
