/*
 * Holds hair-mask editing state and one-shot events as LiveData, plus the current mask bitmap. The
 * UI observes state and events. The start and stop methods flip the processing flag, each gated by
 * ClickThrottle and the current flag value. cancelProcessing clears the flag with no gate.
 */
package com.welnolix.perfectme.ai.hair.vm

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.util6.setState
import app.util7.ClickThrottle

import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil

class AiHairMaskEditVM : ViewModel() {
    private val stateLiveData = NonNullLiveData(AiHairMaskState())
    private val eventLiveData = MutableLiveData<AiHairMaskEvent>()
    private var maskBitmap: Bitmap? = null

    val state: LiveData<AiHairMaskState> get() = stateLiveData
    val events: LiveData<AiHairMaskEvent> get() = eventLiveData

    private fun emitEvent(
        event: AiHairMaskEvent
    ) {
        // LiveData.setValue must be called on the main thread, so every public method that emits
        // events has the same requirement.
        eventLiveData.value = event
    }

    fun cancelProcessing() {
        stateLiveData.setState {
            processing = false
        }
    }

    fun startProcessing() {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        // A second start while already processing is dropped, so observers see no duplicate state.
        if (stateLiveData.value.processing) {
            return
        }
        stateLiveData.setState {
            processing = true
        }
    }

    fun showOrigin() {
        emitEvent(AiHairMaskEvent.ShowOrigin(true))
    }

    fun hideOrigin() {
        emitEvent(AiHairMaskEvent.ShowOrigin(false))
    }

    fun stopProcessing() {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        // Stopping when not processing is a no-op, mirroring the start guard.
        if (!stateLiveData.value.processing) {
            return
        }
        stateLiveData.setState {
            processing = false
        }
    }

    fun setMask(mask: Bitmap) {
        // Passing the same instance again returns early, so the bitmap in use is never recycled by
        // its own replacement.
        if (maskBitmap == mask) {
            return
        }
        // The previous mask is recycled before being replaced, so callers must not keep using an
        // old mask after handing over a new one.
        BitmapUtil.recycle(maskBitmap)
        maskBitmap = mask
    }

    fun setWeight(weight: Float) {
        stateLiveData.setState {
            this.weight = weight
        }
    }
}
