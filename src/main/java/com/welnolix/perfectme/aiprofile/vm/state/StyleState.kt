package com.welnolix.perfectme.aiprofile.vm.state

import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.bean.ai.style.AiStyleFunc

/** What the style screen shows; StyleActivityVM keeps one of each and re-emits it after every change. */
sealed class StyleState {
    /** The style list, the count of recent tasks with a dot, and the style whose skin panel is open. */
    data class StyleInfo(
        var styleFunc: AiStyleFunc? = null,
        var dotCount: Int = 0,
        var style: AiStyle? = null
    ) : StyleState()

    /** The skin panel: shown or not, its skins and the chosen one. */
    data class SkinPanelState(
        var isShow: Boolean = false,
        var skins: List<AiSkin>? = null,
        var skin: AiSkin? = null
    ) : StyleState()
}
