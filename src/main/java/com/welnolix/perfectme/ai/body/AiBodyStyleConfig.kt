/*
 * Loads the body-style list from JSON, sorts it, and shares it as a flow with replay. It also
 * decides whether the feature is offered, using three inputs: a remote function switch, a stored
 * used-before flag and the card purchase state. Checking availability can log the user-count
 * exposure as a side effect.
 */
package com.welnolix.perfectme.ai.body

import app.util6.FileUtils
import app.util6.Logger
import app.util6.PreferenceStore
import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.AiBodyStyle
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import com.welnolix.perfectme.manager.SortConfigManager
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

object AiBodyStyleConfig {

    /**
     * The file is read on the IO dispatcher, and an empty list is used when nothing can be read.
     * The sharing starts with the first subscriber and stops when the last one leaves. With replay
     * of 1, later subscribers get the latest list at once, and a new subscription after a stop
     * runs the read again.
     */
    val styleFlow: Flow<List<AiBodyStyle>> = flow {
        val config = FileUtils.readJsonOrFallback<List<AiBodyStyle>>(
            "ai_body_style.json",
            "ai_body/ai_body_style.json",
            object : TypeReference<List<AiBodyStyle>>() {}
        ) ?: emptyList()
        SortConfigManager.getInstance().sortAiBodyList(config)
        Logger.logDebug("lmn 2023/11/8", "read style config: $config")
        emit(config)
    }.flowOn(Dispatchers.IO).shareIn(ApplicationScope.getScope(), SharingStarted.WhileSubscribed(), replay = 1)

    @JvmStatic
    fun isAvailable(): Boolean {
        // The exposure stat fires whenever the switch is on, even if the user would qualify
        // anyway; it is deduped by its own preference.
        val funcEnabled = AiFuncStateStore.isFuncEnabled("ai_body")
        if (funcEnabled) {
            AiBodyStats.onExposureUserCount()
        }
        // Any one of the three conditions is enough, so once markAiBodyUsed has run, the feature
        // stays available even after the switch turns off.
        return funcEnabled || hasUsedAiBody() || AiProCardManager.hasPurchased()
    }

    @JvmStatic
    fun hasUsedAiBody(): Boolean {
        return PreferenceStore.prefs.getBoolean("ai_body_used_8_6_3", false)
    }

    /**
     * This sets the same preference key that hasUsedAiBody reads.
     */
    fun markAiBodyUsed() {
        PreferenceStore.getEditor().putBoolean("ai_body_used_8_6_3", true).apply()
    }

}
