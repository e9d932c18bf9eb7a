/*
 * Supplies the AI function tabs read from a JSON asset and builds one fragment per tab. getTabs
 * keeps only tabs whose func is one of six known values and whose tool reports itself available,
 * caching them in shared state. createFragments then maps those tabs to fragments, dropping any
 * func without a matching fragment.
 */
package com.welnolix.perfectme.ai.aifunc

import androidx.fragment.app.Fragment
import com.welnolix.perfectme.activity.ai.func.AiBodyFuncFragment
import com.welnolix.perfectme.activity.ai.func.AiClothesFuncFragment
import com.welnolix.perfectme.activity.ai.func.AiHairFuncFragment
import com.welnolix.perfectme.activity.ai.func.AiProfileFuncFragment
import com.welnolix.perfectme.activity.ai.func.AiSelfieFragment
import com.welnolix.perfectme.activity.ai.func.AiToonFuncFragment
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.clothes.AiClothesManager
import com.welnolix.perfectme.ai.hair.HairConfig
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.bean.ai.func.AiFuncTab
import com.fasterxml.jackson.core.type.TypeReference
import app.util6.FileUtils

object AiFuncTabs {
    private val cachedTabs: MutableList<AiFuncTab> = ArrayList()

    fun getTabs(): List<AiFuncTab> {
        // An empty cache triggers a fresh read, so if no tab survives the filters the file is read
        // again on each call; a failed read returns a new empty list and leaves the cache
        // untouched.
        return cachedTabs.ifEmpty {
            val tabs = FileUtils.readJson(
                "ai/ai_func_tab.json",
                object : TypeReference<List<AiFuncTab>>() {}
            ) ?: return ArrayList()

            cachedTabs.clear()
            tabs.forEach { tab ->
                if (isDisabled(tab)) return@forEach
                // For example an "ai_hair" tab is kept only if HairConfig.isHairAvailable() is
                // true during the first load that keeps any tab; later changes in availability do
                // not alter the cache.
                if (!isToolAvailable(tab)) return@forEach
                cachedTabs += tab
            }
            cachedTabs
        }
    }

    fun hasTabs(): Boolean = getTabs().isNotEmpty()

    fun createFragments(tabs: List<AiFuncTab>): List<Fragment> {
        return tabs.mapNotNull { tab -> createFragment(tab) }
    }

    private fun createFragment(tab: AiFuncTab): Fragment? {
        return when (tab.func) {
            "ai_body" -> AiBodyFuncFragment.newInstance()
            "ai_hair" -> AiHairFuncFragment.newInstance()
            "ai_profile" -> AiProfileFuncFragment.newInstance()
            "ai_toon" -> AiToonFuncFragment.newInstance()
            "ai_clothes" -> AiClothesFuncFragment.newInstance()
            "ai_selfie" -> AiSelfieFragment.newInstance()
            else -> null
        }
    }

    private fun isToolAvailable(tab: AiFuncTab): Boolean {
        return when (tab.func) {
            "ai_body" -> AiBodyStyleConfig.isAvailable()
            "ai_hair" -> HairConfig.isHairAvailable()
            "ai_toon" -> AiToonRepository.hasAccess()
            "ai_profile" -> AiProfileManager.isAiProfileAvailable()
            "ai_clothes" -> AiClothesManager.isAvailable()
            "ai_selfie" -> AiSelfieRepository.isAiSelfieAvailable()
            else -> true
        }
    }

    // 未知的功能视为禁用
    private fun isDisabled(tab: AiFuncTab): Boolean {
        // A tab with no func is treated as disabled.
        val func = tab.func ?: return true
        return func !in setOf("ai_body", "ai_hair", "ai_toon", "ai_profile", "ai_clothes", "ai_selfie")
    }
}
