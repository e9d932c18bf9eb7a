package com.welnolix.perfectme.theme

import app.util6.FileUtils
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Rows of the festival theme pages, read from the config ConfigSync downloads (files dir), else the
 * shipped asset under theme/.
 */
object ThemeManager {

    /** The spring festival page's sections (spring_fes_theme.json); sections with show false are left out. */
    fun springFesItems(): Flow<List<XmasItemBean>> = flow {
        // Reads the downloaded copy first, else the asset; a null read gives an empty page rather
        // than an error.
        val items = FileUtils.readJsonOrFallback("spring_fes_theme.json", "theme/spring_fes_theme.json", XmasItemListTypeC())
        // The read runs on the IO dispatcher (flowOn below); the filtered list reaches the
        // collector on its own context.
        emit((items ?: emptyList()).filter { shown(it) })
    }.flowOn(Dispatchers.IO)

    /** The Valentine page's sections (valentine_theme.json); sections with show false are left out. */
    fun valentineItemsFlow(): Flow<List<XmasItemBean>> = flow {
        val items = FileUtils.readJsonOrFallback("valentine_theme.json", "theme/valentine_theme.json", XmasItemListTypeD())
        emit((items ?: emptyList()).filter { shown(it) })
    }.flowOn(Dispatchers.IO)

    /** The Christmas page's sections (xmas_theme.json); sections with show false are left out. */
    val xmasItems: Flow<List<XmasItemBean>>
        get() = flow {
            // A getter, so each access builds a new cold flow, and each collection reads the file
            // again.
            val items = FileUtils.readJsonOrFallback("xmas_theme.json", "theme/xmas_theme.json", XmasItemListTypeA())
            emit((items ?: emptyList()).filter { shown(it) })
        }.flowOn(Dispatchers.IO)

    /** The New Year page's sections (newyear_theme.json); sections with show false are left out. */
    fun newYearItemsFlow(): Flow<List<XmasItemBean>> = flow {
        val items = FileUtils.readJsonOrFallback("newyear_theme.json", "theme/newyear_theme.json", XmasItemListTypeB())
        emit((items ?: emptyList()).filter { shown(it) })
    }.flowOn(Dispatchers.IO)

    /**
     * Only the two list section types carry show; every other section type is always kept.
     */
    private fun shown(item: XmasItemBean) = when (item) {
        is XmasListItemBean -> item.show
        is XmasVideoListItemBean -> item.show
        else -> true
    }
}
