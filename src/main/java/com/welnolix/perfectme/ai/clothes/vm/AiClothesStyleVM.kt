/*
 * Tracks the clothing style picked from a shared style list and turns that choice and the cached
 * bitmaps into a generation task. The selected id lives in a state flow; combined with the style
 * flow, it yields the selected index and the selected style, which falls back to the first style.
 * initSelectedId must be collected to seed the id. loadClothesAndGenerate waits for cards, then
 * either emits an empty-clothes event or creates a task and emits its id on eventFlow.
 */
package com.welnolix.perfectme.ai.clothes.vm

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.ai.clothes.AiClothesManager
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.manager.ModelManager
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.util6.ModelPaths

class AiClothesStyleVM : ViewModel() {
    private val indexLive = NonNullLiveData(0)

    val styles = AiClothesManager.styleFlow

    private val selectedId = MutableStateFlow("")

    /**
     * With no replay and no buffer, emit suspends until every collector takes the event, and an
     * event sent with no collector is lost.
     */
    private val eventBus = MutableSharedFlow<ClothesEvent>()
    val eventFlow: Flow<ClothesEvent> = eventBus
    val eventLive = EventLiveData(false)

    private val validState = MutableStateFlow(false)

    /**
     * An unmatched id leaves index 0, matching the styles[0] fallback below. return@forEachIndexed
     * only ends one iteration, so with duplicate ids the last match wins.
     */
    val selectedIndexFlow = combine(styles, selectedId) { styles, id ->
        var index = 0
        styles.forEachIndexed { i, style ->
            if (style.id == id) {
                index = i
                return@forEachIndexed
            }
        }

        index
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), replay = 1)

    /**
     * Null only while the list is empty. Under WhileSubscribed it stays null until a downstream
     * flow collects it, so generateMask may read null.
     */
    private val selectedStyle = combine(styles, selectedId) { styles, id ->
        if (styles.isEmpty()) return@combine null
        styles.find { it.id == id } ?: styles[0]
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    private val originBitmapFlow = combine(
        selectedStyle,
        AiClothesBitmapCache.mainBitmapFlow
    ) { style, bitmap ->
        style to bitmap
    }.filterNotNull()

    /**
     * Re-emits the valid flag whenever the selected style changes; the style value itself is
     * ignored.
     */
    val validStyleFlow = combine(
        selectedStyle,
        validState
    ) { style, valid ->
        valid
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), replay = 1)


    private fun getResultDir(): String? {
        return ModelManager.extractModelName(ModelPaths.getActivePath())
    }

    /**
     * Returns quietly if either cached bitmap or the style is missing. An event is emitted only
     * when createTask returns non-null.
     */
    private suspend fun generateMask() {
        val mainBitmap = AiClothesBitmapCache.mainBitmap ?: return
        val maskBitmap = AiClothesBitmapCache.maskBitmap ?: return
        val effectStyle = selectedStyle.value ?: return
        applyMask(maskBitmap)

        ClothesAiManager.createTask(
            type = selectedId.value,
            originBitmap = mainBitmap,
            extra = getResultDir(),
            subtype = effectStyle.paramId,
            maskBitmap = maskBitmap
        )?.let { prj ->
            eventBus.emit(ClothesEvent.ToProcessAcEvent(prj.id))
        }
    }

    private fun applyMask(mask: Bitmap) {

    }

    private fun emitInitialEvent() {
        viewModelScope.launch {
            eventBus.emit(ClothesEvent.EmptyClothesEvent.INSTANCE)
        }
    }

    /**
     * Never returns while styles keeps emitting. It keeps any existing selection and only fills an
     * empty id with the first style's id.
     */
    suspend fun initSelectedId() {
        styles.collect { list ->
            if (list.isEmpty()) return@collect
            selectedId.update { old ->
                old.ifEmpty {
                    list[0].id
                }
            }
        }
    }

    suspend fun loadClothesAndGenerate() {
        eventLive.value = true
        val count = AiProCardManager.awaitCards()
        if (count <= 0) {
            // Emits in a separate coroutine, so the event may arrive after eventLive is reset.
            emitInitialEvent()
        } else {
            generateMask()
        }
        eventLive.value = false
    }

    /**
     * Image-only, single-select mode is set before entering the AI_CLOTHES editor.
     */
    fun exitEditMode() {
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().setMultiSelect(false)
        EnterEditManager.getInstance().enterEditByName("AI_CLOTHES", null)
    }

    fun selectStyle(id: String) {
        selectedId.update {
            id
        }
    }

    /**
     * A MutableStateFlow ignores a repeat of its current value, so validStyleFlow does not re-emit
     * for it.
     */
    fun setValid(valid: Boolean) {
        viewModelScope.launch {
            validState.emit(valid)
        }
    }
}
