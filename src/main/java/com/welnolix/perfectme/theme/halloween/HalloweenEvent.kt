package com.welnolix.perfectme.theme.halloween

import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle

/**
 * One-shot events of the Halloween page's model for its activity.
 */
sealed class HalloweenEvent {
    /** An AI item was tapped: its style and skin ids, to be resolved by onAiApply. */
    data class SkinSelected(val style: String, val skin: String?) : HalloweenEvent()

    /** The style is known but has no skin to apply. */
    data class StyleOnly(val style: AiStyle) : HalloweenEvent()

    /** Sent before AiApplied, so any earlier AI state is cleared first. */
    object ClearAi : HalloweenEvent()

    /** The style and skin to save as the AI profile selection. */
    data class AiApplied(val style: AiStyle, val skin: AiSkin) : HalloweenEvent()

    /** AI is not available to this user. */
    object AiUnavailable : HalloweenEvent()

    /**
     * These objects carry no data and exist once each, so a when matches them by identity; a new
     * case breaks every exhaustive when until it is handled.
     */
    object PurchaseSuccess : HalloweenEvent()

    object Dismissed : HalloweenEvent()

    object PaywallShown : HalloweenEvent()
}
