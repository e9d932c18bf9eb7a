package com.welnolix.perfectme.ai.clothes.vm

import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams

/**
 * One-shot events of the AI clothes result editor.
 */
sealed interface AiClothesEditResEvent {
    /** The task's edit params, to show on the sliders and apply to the preview. */
    data class ParamsChanged(val params: AiBodyEditParams) : AiClothesEditResEvent
}
