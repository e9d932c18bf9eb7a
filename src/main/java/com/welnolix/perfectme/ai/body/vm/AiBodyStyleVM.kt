/*
 * Holds the style selection for an AI body styling screen and turns a confirmed choice into a
 * processing task. The style list and a private selected id combine into the selected index, the
 * selected style, a preview pair with the source bitmap, and an availability flag. That flag also
 * depends on setValid and the active model name. collectStyles must be collected for the selection
 * to follow list and model changes. confirmSelection either creates a task and emits a navigation
 * event or emits a dismiss event.
 */
package com.welnolix.perfectme.ai.body.vm

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util6.ModelPaths
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.AiBodyStyle
import com.welnolix.perfectme.bean.ai.support
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.manager.ModelManager
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AiBodyStyleVM : ViewModel() {

    val styleListFlow: Flow<List<AiBodyStyle>> = AiBodyStyleConfig.styleFlow
    /**
     * Starts empty, so it matches no style until collectStyles or setSelectedId sets it, and the
     * derived flows fall back to the first entry.
     */
    private val selectedIdFlow = MutableStateFlow("")

    /**
     * With no replay or buffer, an event emitted while nobody collects is dropped, and otherwise
     * emit suspends until collectors take it.
     */
    private val eventChannelFlow = MutableSharedFlow<AiBodyEvent>()
    val events: Flow<AiBodyEvent> = eventChannelFlow
    val loadingLive = EventLiveData(false)

    val selectedIndexFlow: SharedFlow<Int> =
        combine(styleListFlow, selectedIdFlow) { list, id ->
            list.indexOfLast { it.id == id }.coerceAtLeast(0)
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    val styleFlow: StateFlow<AiBodyStyle?> = combine(styleListFlow, selectedIdFlow) { list, id ->
        if (list.isEmpty()) return@combine null
        list.firstOrNull { it.id == id } ?: list[0]
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val previewFlow: Flow<Pair<AiBodyStyle?, Bitmap?>> = combine(styleFlow, AiBodyBitmapStore.sourceFlow) { style, src ->
        style to src
    }.distinctUntilChanged()

    /**
     * While false, setSelectedId keeps the selection and emits ShowChangeDialog instead.
     * selectStyle restores true before applying.
     */
    private var ready = true
    private val pendingCount = NonNullLiveData(0)

    private val validFlow = MutableStateFlow(false)
    /**
     * False until setValid(true). Otherwise it is true when no model name is readable, or else
     * true only if the style's supportedModel contains the name with ".webp" removed.
     */
    val availableStylesFlow = combine(styleFlow, validFlow) { style, valid ->
        if (!valid) {
            return@combine false
        }
        val activeModelPath = ModelPaths.getActivePath()
        val modelName = ModelManager.extractModelName(activeModelPath)?.replace(".webp", "")
        if (modelName == null) {
            return@combine true
        } else {
            return@combine style?.supportedModel?.contains(modelName) == true
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    private fun prepareMask(mask: Bitmap) {
    }

    private fun currentModelPath(): String? {
        val activeModelPath = ModelPaths.getActivePath()
        return ModelManager.extractModelName(activeModelPath)
    }

    private suspend fun generateStyle() {
        // Any missing input ends the call without emitting an event.
        val sourceBitmap = AiBodyBitmapStore.sourceBitmap ?: return
        val maskBitmap = AiBodyBitmapStore.resultBitmap ?: return
        val style = styleFlow.value ?: return
        prepareMask(maskBitmap)
        val styleId = selectedIdFlow.value
        val modelPath = currentModelPath()
        // styleName receives the model name from currentModelPath, and description receives the
        // style's paramId.
        val task = AiBodyTaskManager.createTask(
            styleKey = styleId,
            inputMap = sourceBitmap,
            styleName = modelPath,
            description = style.paramId,
            maskBmp = maskBitmap
        ) ?: return
        eventChannelFlow.emit(AiBodyEvent.ToProcessAcEvent(task.id))
    }

    private fun emitReset() {
        viewModelScope.launch {
            eventChannelFlow.emit(AiBodyEvent.EventDismiss)
        }
    }

    fun selectStyle(id: String) {
        ready = true
        setSelectedId(id)
    }

    suspend fun collectStyles() {
        // For each list, the current id is kept if it supports the model; otherwise the first
        // supporting style is chosen, and failing that the first style. With no model name, a
        // non-empty id is kept.
        styleListFlow.collect { styleList ->
            if (styleList.isEmpty()) return@collect
            val activeModelPath = ModelPaths.getActivePath()
            val currentModel = ModelManager.extractModelName(activeModelPath)?.replace(".webp", "")
            if (currentModel.isNullOrEmpty()) {
                selectedIdFlow.update { subId -> subId.takeIf { it.isNotEmpty() } ?: styleList[0].id }
                return@collect
            }
            var next = styleList.firstOrNull {
                it.id == selectedIdFlow.value && it.support(currentModel)
            }
            if (next != null) {
                selectedIdFlow.value = next.id
                return@collect
            }
            next = styleList.firstOrNull { it.support(currentModel) }
            if (next != null) {
                selectedIdFlow.value = next.id
                return@collect
            }
            selectedIdFlow.value = styleList[0].id
        }
    }

    fun exitEdit() {
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().setMultiSelect(false)
        EnterEditManager.getInstance().enterEditByName("AI_BODY", null)
    }

    suspend fun confirmSelection() {
        loadingLive.setValue(true)
        val styleId = selectedIdFlow.value
        AiBodyStats.onStyleGenerateClick(styleId)
        val count = AiProCardManager.awaitCards()
        // Generation runs when at least one card exists or an active model path is set. Otherwise
        // the purchase click is logged and a dismiss event is sent.
        if (count > 0 || ModelPaths.isActiveModelPath()) {
            generateStyle()
        } else {
            AiBodyStats.onStylePurchaseClick(styleId)
            emitReset()
        }
        loadingLive.setValue(false)
    }

    fun setSelectedId(id: String) {
        if (this.ready) {
            selectedIdFlow.value = id
        } else {
            viewModelScope.launch {
                eventChannelFlow.emit(AiBodyEvent.ShowChangeDialog(id))
            }
        }
    }

    fun clearPending() {
        this.ready = false
    }

    fun setValid(valid: Boolean) {
        // Emitted from a launched coroutine, so the new value reaches availableStylesFlow after
        // this returns.
        viewModelScope.launch {
            this@AiBodyStyleVM.validFlow.emit(valid)
        }
    }
}
