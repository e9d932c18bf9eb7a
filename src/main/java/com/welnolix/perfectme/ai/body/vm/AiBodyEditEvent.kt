package com.welnolix.perfectme.ai.body.vm

import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams

/**
 * One-shot events of the AI body result editor.
 */
sealed interface AiBodyEditEvent {
    /** The edit params to show on the sliders and apply to the preview. */
    data class FilterParams(val params: AiBodyEditParams) : AiBodyEditEvent
}
