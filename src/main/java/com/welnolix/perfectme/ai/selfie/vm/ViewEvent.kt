/*
 * A closed set of view events. The objects carry no data, while the data classes carry a project
 * id or a chosen style.
 */
package com.welnolix.perfectme.ai.selfie.vm

import com.welnolix.perfectme.bean.ai.AiSelfieStyle

sealed interface ViewEvent {

    object Back : ViewEvent

    object Dismiss : ViewEvent

    object Refresh : ViewEvent

    data class ToSavePageEvent(val id: Long) : ViewEvent

    data class ToGenTask(val style: AiSelfieStyle) : ViewEvent

    data class  ShowStylePreview(val style: AiSelfieStyle) : ViewEvent
}
