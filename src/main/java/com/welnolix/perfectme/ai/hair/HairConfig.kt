/*
 * Decides whether the hair feature is offered and loads its colour, option and parameter lists
 * from JSON files. The feature counts as available when any one of three checks holds: the feature
 * flag, a stored flag saying it was used, or a purchase. Each loader returns its cached list if
 * one is set. Otherwise it reads the file on the IO dispatcher and uses an empty list when the
 * read yields null.
 */
package com.welnolix.perfectme.ai.hair

import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.InpaintParamItem
import com.welnolix.perfectme.bean.ai.hair.HairColorItem
import com.welnolix.perfectme.bean.ai.hair.HairOptionItem
import com.fasterxml.jackson.core.type.TypeReference
import app.util6.FileUtils
import app.util6.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HairConfig {

    // Loaded lists are kept after the first successful read
    private var colorCache: List<HairColorItem>? = null
    /**
     * An empty list from a null read is cached too, so that file is not read again while this
     * object lives.
     */
    private var optionCache: List<HairOptionItem>? = null
    private var paramCache: List<InpaintParamItem>? = null

    @JvmStatic
    fun isHairAvailable(): Boolean {
        // The checks short-circuit left to right, so the preference and purchase checks run only
        // when the feature flag is off.
        return AiFuncStateStore.isFuncEnabled("ai_hair")
                || wasHairUsed()
                || AiProCardManager.hasPurchased()
    }

    @JvmStatic
    fun wasHairUsed(): Boolean {
        // Returns false when this key was never written.
        return PreferenceStore.getPrefs().getBoolean("ai_hair_used_8_6_3", false)
    }

    suspend fun loadHairColors(): List<HairColorItem> {
        colorCache?.let { return it }
        val loaded = withContext(Dispatchers.IO) {
            FileUtils.readJsonOrFallback<List<HairColorItem>>(
                "ai_hair/hair_color.json",
                "ai_hair/hair_color.json",
                object : TypeReference<List<HairColorItem>>() {}
            ) ?: emptyList()
        }
        // Another call may have stored its own read while this one was suspended. The first stored
        // list wins, but this call still returns the list it loaded itself.
        if (colorCache == null) colorCache = loaded
        return loaded
    }

    suspend fun loadHairOptions(): List<HairOptionItem> {
        optionCache?.let { return it }
        val loaded = withContext(Dispatchers.IO) {
            FileUtils.readJsonOrFallback<List<HairOptionItem>>(
                "ai_hair/hair_option.json",
                "ai_hair/hair_option.json",
                object : TypeReference<List<HairOptionItem>>() {}
            ) ?: emptyList()
        }
        // Same first-write-wins rule as the colour cache.
        if (optionCache == null) optionCache = loaded
        return loaded
    }

    suspend fun loadHairParams(): List<InpaintParamItem> {
        paramCache?.let { return it }
        val loaded = withContext(Dispatchers.IO) {
            FileUtils.readJsonOrFallback<List<InpaintParamItem>>(
                "ai_hair/hair_param.json",
                "ai_hair/hair_param.json",
                object : TypeReference<List<InpaintParamItem>>() {}
            ) ?: emptyList()
        }
        // Same first-write-wins rule as the colour cache.
        if (paramCache == null) paramCache = loaded
        return loaded
    }
}
