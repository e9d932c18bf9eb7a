/*
 * Sealed style-screen events matched exhaustively by their receivers.
 */
package app.ai.state

import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle

sealed class StyleEvent {
    data class ToPreviewDialogEvent(val style: AiStyle, val skin: AiSkin) : StyleEvent()
    data class RefreshStyleEvent(val position: Int) : StyleEvent()
    /**
     * Fields are var, so reassigning them changes equals and hashCode.
     */
    data class OpenSkinPanelEvent(var skinList: List<AiSkin>, var curSkin: AiSkin) :
        StyleEvent()

    object ClosePanelEvent : StyleEvent()
    /**
     * Passes plain strings rather than AiStyle or AiSkin objects.
     */
    data class NextEvent(
        val style: String, val skin: String, val styleRender: String
    ) : StyleEvent()

}
