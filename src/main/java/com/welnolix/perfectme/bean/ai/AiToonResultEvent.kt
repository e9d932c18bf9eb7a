/*
 * A closed set of UI events for the AI toon result screen; the objects carry no data, and the data
 * classes carry an id, board content, a style or show flags.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.prilaren.serviceapi.bean.response.BoardContentBean

sealed class AiToonResultEvent {
    object ToPhoto : AiToonResultEvent()
    object ToPurchase : AiToonResultEvent()
    object Verify : AiToonResultEvent()

    object LoginDialog : AiToonResultEvent()

    data class ToProcess(val id: Long) : AiToonResultEvent()

    data class ShowBoard(val boardInfo: BoardContentBean) : AiToonResultEvent()
    /**
     * show is a var, so it can be changed on an existing instance.
     */
    data class ShowPreviewDialog(var show: Boolean, val style: AiToonStyle? = null) : AiToonResultEvent()
    data class ShowLoadingEvent(val show: Boolean, val quick: Boolean = false) : AiToonResultEvent()

    data class ShowSavedSucToastEvent(val show: Boolean) : AiToonResultEvent()
}
