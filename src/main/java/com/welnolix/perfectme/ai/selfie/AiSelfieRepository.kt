/*
 * Loads the AI selfie style list and per-style task parameters through
 * FileUtils.readJsonOrFallback, which is given a JSON file name and an asset path, caches both in
 * memory, and decides whether the feature is offered. stylesFlow first emits a single "none"
 * style, then switches on IO to the condition-filtered, sorted list and shares it with a replay of
 * one. getTaskParam loads the parameter map on first use. Availability is true when the remote
 * switch is on, the used flag is set, or a purchase exists.
 */
package com.welnolix.perfectme.ai.selfie

import app.util6.ConditionParser
import app.util6.FileUtils
import app.util6.PreferenceStore
import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ConditionValue
import com.welnolix.perfectme.bean.Localizable
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.params.AiSelfieTaskParam
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import com.welnolix.perfectme.manager.SortConfigManager
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

object AiSelfieRepository {

    /**
     * Filled on the first collection of stylesFlow; once set, later collections reuse it and skip
     * reading, filtering and sorting.
     */
    private var cachedStyles: List<AiSelfieStyle>? = null

    private var cachedParams: Map<String, AiSelfieTaskParam>? = null

    /**
     * The "none" entry is emitted before loading, so collectors see a one-item list before the
     * real styles arrive.
     */
    private val defaultStyles: List<AiSelfieStyle> = listOf(
        AiSelfieStyle(
            "none",
            Localizable().apply { en = "None" },
            listOf(ConditionValue(null, ""))
        )
    )

    /**
     * WhileSubscribed stops the upstream when the last collector leaves; a later collector
     * restarts it, which emits the default list and then the cached list again.
     */
    val stylesFlow: SharedFlow<List<AiSelfieStyle>> = flow {
        // 默认只有一个None
        emit(defaultStyles)
        // A null read becomes an empty list, so only the defaults are ever shown; styles with a
        // null condition are always kept.
        val data = cachedStyles ?: (FileUtils.readJsonOrFallback(
            "ai_selfie_style.json",
            "ai_selfie/ai_selfie_style.json",
            object : TypeReference<List<AiSelfieStyle>>() {}
        ) ?: emptyList()).filter {
            // keep only styles whose condition holds
            it.condition?.let { cond ->
                ConditionParser.evaluate(cond)
            } ?: true
        }.also {
            // The same list instance is passed to the sorter, then cached and emitted.
            SortConfigManager.getInstance().sortAiSelfieList(it)
            cachedStyles = it
        }
        emit(data)
    }
        .flowOn(Dispatchers.IO)
        .shareIn(ApplicationScope.getScope(), SharingStarted.WhileSubscribed(), 1)

    fun getTaskParam(id: String): AiSelfieTaskParam? {
        // A null load is not cached, so the next call tries again; the empty map makes every id
        // return null.
        val cache = cachedParams ?: loadTaskParams()?.also {
            cachedParams = it
        } ?: emptyMap()
        return cache[id]
    }

    fun loadTaskParams(): Map<String, AiSelfieTaskParam>? {
        val fileName = "ai_selfie_param.json"
        val assetPath = "ai_selfie/ai_selfie_param.json"
        return FileUtils.readJsonOrFallback(fileName, assetPath,
            object : TypeReference<Map<String, AiSelfieTaskParam>>() {})
    }

    @JvmStatic
    fun isAiSelfieAvailable(): Boolean {
        val enabled = AiFuncStateStore.isFuncEnabled("ai_selfie")
        if (enabled) {
            // Tracking only runs on the enabled path; the other two checks are evaluated only when
            // the switch is off.
            AiSelfieTracker.trackUserCountOnce()
        }
        return enabled
                || isRedDotUsed()
                || AiProCardManager.hasPurchased()
    }

    @JvmStatic
    fun isRedDotUsed(): Boolean {
        // The same key is written by markRedDotUsed, after which this feature stays available even
        // if the remote switch is off.
        return PreferenceStore.prefs.getBoolean("ai_selfie_used_8_6_6_rp", false)
    }

    fun markRedDotUsed() {
        PreferenceStore.edit2().putBoolean("ai_selfie_used_8_6_6_rp", true).apply()
    }

}
