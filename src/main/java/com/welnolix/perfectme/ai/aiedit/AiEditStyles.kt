/*
 * Builds one list of edit styles from three sources: toon, body and selfie. Each source flow
 * re-emits whenever its repository emits. It yields an empty list when that feature's access check
 * fails, and otherwise keeps only the ids listed under its key in a JSON map. The map is read once
 * and then reused for later emissions. The combined list emits only after all three flows have
 * emitted at least once.
 */
package com.welnolix.perfectme.ai.aiedit

import app.ai.StyleItem
import app.util6.FileUtils
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

object AiEditStyles {

    /**
     * True when at least one of the three access checks passes; each style flow below applies its
     * own check separately.
     */
    fun isAnyEnabled(): Boolean {
        return AiToonRepository.hasAccess() ||
                AiBodyStyleConfig.isAvailable() ||
                AiSelfieRepository.isAiSelfieAvailable()
    }

    private val cacheLock = Any()

    private var cachedItems: Map<String, List<String>>? = null

    /**
     * Returns the stored map if already set; otherwise reads the JSON on the IO dispatcher under
     * cacheLock and stores the result. A null read becomes an empty map, which is stored too, so
     * every key lookup then gives null and every flow emits an empty list.
     */
    private suspend fun loadItems(): Map<String, List<String>> {
        cachedItems?.let { return it }
        return withContext(Dispatchers.IO) {
            synchronized(cacheLock) {
                FileUtils.readJsonOrFallback(
                    "ai_edit_items.json",
                    "aiedit/ai_edit_items.json",
                    object : TypeReference<Map<String, List<String>>>() {
                    }
                ) ?: emptyMap()
            }
        }.also { cachedItems = it }
    }

    private val toonStyles: Flow<List<StyleItem.ToonStyleItem>> = flow {
        AiToonRepository.getStylesFlow().collect { styles ->
            if (!AiToonRepository.hasAccess()) {
                emit(emptyList())
                return@collect
            }
            val allToon = styles.map { StyleItem.ToonStyleItem(it) }
            val selectedIds = loadItems()["AI_TOON"]
            val filtered = if (selectedIds != null) {
                // Output order follows the JSON id list, not the repository. Ids with no matching
                // style are dropped, and a duplicate id repeats its item; e.g. ids [b, x, a] with
                // styles a and b give [b, a].
                selectedIds.mapNotNull { id -> allToon.firstOrNull { it.styleId == id } }
            } else {
                // A missing key hides the whole category instead of showing all of its styles.
                emptyList()
            }
            emit(filtered)
        }
    }

    private val selfieStyles: Flow<List<StyleItem.SelfieStyleItem>> = flow {
        AiSelfieRepository.stylesFlow.collect { styles ->
            if (!AiSelfieRepository.isAiSelfieAvailable()) {
                emit(emptyList())
                return@collect
            }
            val allSelfie = styles.map { StyleItem.SelfieStyleItem(it) }
            val selectedIds = loadItems()["AI_SELFIE"]
            val filtered = if (selectedIds != null) {
                // Same id-list matching as for toon, using id under AI_SELFIE.
                selectedIds.mapNotNull { id -> allSelfie.firstOrNull { it.id == id } }
            } else {
                emptyList()
            }
            emit(filtered)
        }
    }

    private val bodyStyles: Flow<List<StyleItem.BodyStyleItem>> = flow {
        AiBodyStyleConfig.styleFlow.collect { styles ->
            if (!AiBodyStyleConfig.isAvailable()) {
                emit(emptyList())
                return@collect
            }
            val allBody = styles.map { StyleItem.BodyStyleItem(it) }
            val selectedIds = loadItems()["AI_BODY"]
            val filtered = if (selectedIds != null) {
                // Body styles match on paramId under AI_BODY.
                selectedIds.mapNotNull { id -> allBody.firstOrNull { it.paramId == id } }
            } else {
                emptyList()
            }
            emit(filtered)
        }
    }

    /** All styles in display order: None, then Body, Selfie and Toon. Guarded by respective access checks. */
    val allStyles: Flow<List<StyleItem>> =
        combine(toonStyles, bodyStyles, selfieStyles) { toon, body, selfie ->
            listOf(StyleItem.NoneStyleItem) + body + selfie + toon
        }
}
