/*
 * Sealed top-level UI events matched exhaustively by receivers.
 */
package app.ai.state

import com.welnolix.perfectme.bean.ai.func.AiFuncTab

sealed class UiEvent {
    data class ChangeTabEvent(val curTab: AiFuncTab, val smooth: Boolean) : UiEvent()
    /**
     * Plain class, not data, so two events compare by identity, never by array contents.
     */
    class ParamsEvent(val param: Array<out String>) : UiEvent()
    object ExitEvent : UiEvent()
    object ReloadEvent : UiEvent()
    data class LoginEvent(val tag: String?) : UiEvent()
    data class ShowLoadingEvent(val show: Boolean) : UiEvent()
    data class VerifyEvent(val tag: String?) : UiEvent()
}
