/*
 * Loads AI toon style and parameter lists from JSON through FileUtils.readJsonOrFallback and
 * caches each list in memory under its own lock. loadStyles filters styles by their condition and
 * sorts them once, and getStyleName looks names up in that cache. stylesFlow reads and sorts the
 * same file separately, without the filter. Parameters are matched by style id and loaded lazily
 * by findParams or on demand by loadParams and reloadParams. Access combines the feature flag, a
 * stored used flag and card purchase.
 */
package com.welnolix.perfectme.ai.toon

import android.text.TextUtils
import app.util6.ConditionParser
import app.util6.FileUtils
import app.util6.PreferenceStore
import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.params.AiToonParams
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import com.welnolix.perfectme.manager.SortConfigManager
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

object AiToonRepository {

    /**
     * Separate locks let style and parameter loading proceed without blocking each other.
     */
    private val styleLock = Any()
    private val paramsLock = Any()
    private var cachedStyles: List<AiToonStyle>? = null
    private var cachedParams: List<AiToonParams>? = null

    /**
     * Keeps entries that ConditionParser.evaluate accepts; a null list stays null.
     */
    private fun filterByCondition(list: List<AiToonStyle>?): List<AiToonStyle>? {
        return list?.filter { ConditionParser.evaluate(it.condition) }
    }

    @Suppress("unused")
    fun notifyReady(cb: (Boolean) -> Unit) {
        cb(true)
    }

    // Emits the sorted style list without the condition filter
    private val stylesFlow: SharedFlow<List<AiToonStyle>> = flow {
        // A null read becomes an empty list. With WhileSubscribed, the read runs again when
        // collectors return after all have left, and replay = 1 gives new collectors the last
        // list.
        val list = FileUtils.readJsonOrFallback<List<AiToonStyle>>(
            "ai_toon_style_conf.json", "ai_toon/ai_toon_style_conf.json",
            object : TypeReference<List<AiToonStyle>>() {}
        ) ?: emptyList()
        SortConfigManager.getInstance().sortAiToonList(list)
        emit(list)
    }.flowOn(Dispatchers.IO).shareIn(
        ApplicationScope.getScope(),
        SharingStarted.WhileSubscribed(),
        replay = 1
    )

    /**
     * The file is read, filtered and sorted only while the cache is null. A null read is therefore
     * retried on the next call, but an empty result is kept.
     */
    suspend fun loadStyles(): List<AiToonStyle>? = withContext(Dispatchers.IO) {
        synchronized(styleLock) {
            if (cachedStyles == null) {
                cachedStyles = filterByCondition(
                    FileUtils.readJsonOrFallback<List<AiToonStyle>>(
                        "ai_toon_style_conf.json", "ai_toon/ai_toon_style_conf.json",
                        object : TypeReference<List<AiToonStyle>>() {}
                    )
                )
                SortConfigManager.getInstance().sortAiToonList(cachedStyles)
            }
            cachedStyles
        }
    }

    fun getStylesFlow(): SharedFlow<List<AiToonStyle>> = stylesFlow

    /**
     * Reads cachedStyles outside styleLock once it has been loaded; an unknown or null id gives
     * null.
     */
    suspend fun getStyleName(styleId: String?): String? {
        if (cachedStyles == null) loadStyles()
        return cachedStyles?.firstOrNull { it.styleId == styleId }?.name?.localize()
    }

    /**
     * Loads params on the calling thread when nothing is cached; if the read still yields null,
     * the !! throws.
     */
    fun findParams(styleID: String): AiToonParams? {
        if (cachedParams == null) reloadParams()
        return cachedParams!!.firstOrNull { TextUtils.equals(it.style, styleID) }
    }

    /**
     * Does the same read as reloadParams, but on the IO dispatcher; both replace the cache
     * unconditionally.
     */
    suspend fun loadParams() = withContext(Dispatchers.IO) {
        synchronized(paramsLock) {
            cachedParams = FileUtils.readJsonOrFallback<List<AiToonParams>>(
                "ai_toon_params_config.json", "ai_toon/ai_toon_params_config.json",
                object : TypeReference<List<AiToonParams>>() {}
            )
        }
    }

    /**
     * Logs the one-time exposure event only when the feature flag is on. Access is then granted if
     * that flag, a prior use or a purchase holds.
     */
    @JvmStatic
    fun hasAccess(): Boolean {
        val enabled = AiFuncStateStore.isFuncEnabled("ai_toon")
        if (enabled) {
            AiToonTracker.trackExposureUserCount()
        }
        return enabled || hasUsed() || AiProCardManager.hasPurchased()
    }

    @JvmStatic
    fun hasUsed() = PreferenceStore.getPrefs().getBoolean("aitoon_has_used", false)

    fun markUsed() {
        PreferenceStore.getEditor().putBoolean("aitoon_has_used", true).apply()
    }

    fun reloadParams() {
        synchronized(paramsLock) {
            cachedParams = FileUtils.readJsonOrFallback<List<AiToonParams>>(
                "ai_toon_params_config.json", "ai_toon/ai_toon_params_config.json",
                object : TypeReference<List<AiToonParams>>() {}
            )
        }
    }
}
