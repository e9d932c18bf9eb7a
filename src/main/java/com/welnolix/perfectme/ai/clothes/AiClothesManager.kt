/*
 * Decides whether the AI clothes feature is offered and loads its style list. isAvailable passes
 * if AiFuncStateStore enables "ai_clothes", if markUsed has stored the used flag, or if a pro card
 * was bought. Once the feature has been used, it stays available.
 */
package com.welnolix.perfectme.ai.clothes

import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.AiClothesStyle
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import app.util6.FileUtils
import app.util6.PreferenceStore
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

object AiClothesManager {

    @JvmStatic
    fun isAvailable(): Boolean {
        return AiFuncStateStore.isFuncEnabled("ai_clothes")
                || isUsed() || AiProCardManager.hasPurchased()
    }

    @JvmStatic
    fun isUsed(): Boolean {
        return PreferenceStore.getPrefs().getBoolean("ai_clothes_used_8_6_3", false)
    }

    fun markUsed() {
        PreferenceStore.edit2().putBoolean("ai_clothes_used_8_6_3", true).apply()
    }

    // 读取服装风格列表，共享给所有订阅者并缓存最近一次结果
    val styleFlow: Flow<List<AiClothesStyle>> =
        flow<List<AiClothesStyle>> {
            val styles =
                FileUtils.readJsonOrFallback(
                    "ai_clothes_style.json",
                    "ai_clothes/ai_clothes_style.json",
                    object : TypeReference<List<AiClothesStyle>>() {}
                ) ?: emptyList()
            emit(styles)
        }
            .flowOn(Dispatchers.IO)
            .shareIn(ApplicationScope.getScope(), SharingStarted.WhileSubscribed(), 1)

}
