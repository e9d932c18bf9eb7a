/*
 * UI state for the AI toon result screen, holding its style list.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.bean.ai.style.AiToonStyle

data class AiToonResultState(
    var styles: List<AiToonStyle> = emptyList(),
)
