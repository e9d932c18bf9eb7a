package app.ai.state

import com.welnolix.perfectme.bean.ai.style.AiToonStyle

/** The toon styles shown on the AI toon page, in display order. */
data class StyleListState(val data: List<AiToonStyle>)
