/*
 * Sealed photo-screen events that a when expression can match exhaustively.
 */
package app.ai.state

import com.welnolix.perfectme.bean.ai.style.AiToonStyle

sealed class PhotoEvent {
    data class NavToPhoto(val styleId: String) : PhotoEvent()
    data class RefreshItem(val pos: Int) : PhotoEvent()
    object BackEvent : PhotoEvent()
    /**
     * Style defaults to null, so hiding needs only show = false.
     */
    data class ShowPreView(val show: Boolean, val style: AiToonStyle? = null) : PhotoEvent()
    object DismissEvent : PhotoEvent()
}
