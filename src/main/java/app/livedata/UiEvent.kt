/*
 * One-shot UI events: toggles for a saved toast, a loading indicator and a style preview dialog,
 * plus four signals that carry no data.
 */
package app.livedata

import com.welnolix.perfectme.bean.ai.AiSelfieStyle

sealed class UiEvent {
    data class SavedToast(val show: Boolean) : UiEvent() {
        override fun toString() = "ShowSavedSucToastEvent(show=$show)"
    }
    /**
     * quick is false when a caller omits it.
     */
    data class LoadingEvent(val show: Boolean, val quick: Boolean = false) : UiEvent() {
        override fun toString() = "ShowLoadingEvent(show=$show, quick=$quick)"
    }

    object Clear : UiEvent()
    object Reset : UiEvent()
    object Noop : UiEvent()
    object Nothing : UiEvent()

    /**
     * show is a var, so this event can be flipped after creation, and style may be null.
     */
    data class PreviewDialog(var show: Boolean, val style: AiSelfieStyle?) : UiEvent() {
        override fun toString() = "ShowPreviewDialog(show=$show, style=$style)"
    }
}
