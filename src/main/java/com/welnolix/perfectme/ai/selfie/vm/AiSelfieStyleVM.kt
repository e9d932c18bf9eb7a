/*
 * Drives an AI selfie style screen. It tracks the selected style, maps it to a task id in the
 * current task group, looks that id up as a project, and turns the project and card count into
 * status text, a censor message and a preview source. generateStyle checks for an existing
 * project, board permission, available cards and an image censor result before it creates a
 * project and re-emits the task group. One-off UI actions go out through an unlimited event
 * channel, and video download progress goes out through toastChannel. The task-driven flows emit
 * nothing until setTaskGroup is first called.
 */
package com.welnolix.perfectme.ai.selfie.vm

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.censor.ImageCensor
import app.censor.LogResult
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.AiSelfieTaskGroup
import com.welnolix.perfectme.bean.ai.isNone
import com.welnolix.perfectme.bean.ai.localVideoPath
import com.welnolix.perfectme.bean.ai.videoUrl
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.download.DownloadState
import com.welnolix.video.download.VideoDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

class AiSelfieStyleVM : ViewModel() {

    /**
     * Placeholder group with id -1 and no tasks; generateStyle reads this field directly, so it
     * must be replaced through setTaskGroup before real generation.
     */
    private var taskGroup = AiSelfieTaskGroup(-1L, LinkedHashMap())
    /**
     * Capacity 1: if no collector has drained a buffered group, a second trySend fails and that
     * group never reaches taskGroupState, though the taskGroup field still holds it.
     */
    private val actionChannel = Channel<AiSelfieTaskGroup>(1)
    private val taskGroupState = actionChannel.receiveAsFlow()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
    /**
     * Re-sending the same instance still emits, because a shared flow does not drop equal values,
     * so every combine over taskGroupState recomputes.
     */
    fun setTaskGroup(value: AiSelfieTaskGroup) {
        taskGroup = value
        actionChannel.trySend(value)
    }

    private val selectedStyleId = MutableStateFlow("")

    /**
     * 风格
     */
    val styleList = AiSelfieRepository.stylesFlow
    /**
     * The loop keeps the last match and falls back to 0. For ids [a, b] with "c" selected it
     * yields 0, which agrees with selectedStyle's fallback to styles[0].
     */
    val selectedStyleIndex = combine(styleList, selectedStyleId) { styles, selectedId ->
        var index = 0
        for (i in styles.indices) {
            if (styles[i].id == selectedId) index = i
        }
        index
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
    /**
     * Null only for an empty list; stateIn lets submitSelected read the current value
     * synchronously.
     */
    val selectedStyle = combine(styleList, selectedStyleId) { styles, selectedId ->
        if (styles.isEmpty()) null else styles.firstOrNull { it.id == selectedId } ?: styles[0]
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    fun selectStyle(style: AiSelfieStyle) {
        selectedStyleId.value = style.id
    }

    private val uiEventChannel = Channel<ViewEvent>(Channel.UNLIMITED)
    val uiEventFlow = uiEventChannel.receiveAsFlow()
    /**
     * Id of a style to open. The third init collector consumes it and resets it to null.
     */
    val pendingMessageState = MutableStateFlow<String?>(null)
    /**
     * Rendezvous channel used with trySend: a download state is delivered only if a receiver is
     * already waiting, otherwise it is dropped.
     */
    val toastChannel = Channel<Pair<String, DownloadState>>(Channel.RENDEZVOUS, BufferOverflow.SUSPEND)
    private val userStateFlow = AiProCardManager.countFlow
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    /**
     * Emits -1 when the selected style has no entry in the group's task map.
     */
    private val selectedTaskIdFlow = combine(
        taskGroupState,
        selectedStyleId
    ) { taskGroup, selectedId ->
        taskGroup.tasks[selectedId] ?: -1L
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
    val selectedProjectFlow = ProjectFlow(selectedTaskIdFlow)
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
    /**
     * Branch order matters: failure is checked before completion, any other existing project
     * counts as generating, and only without a project does the card count pick the hint.
     */
    val statusTextFlow = combine(
        selectedProjectFlow,
        userStateFlow
    ) { prj, count ->
        when {
            prj?.isFailed == true -> R.string.ai_selfie_generation_failed
            prj?.isComplete == true -> R.string.ai_selfie_see_uses
            prj != null -> R.string.ai_selfie_generating
            count > 0 -> R.string.ai_selfie_generate_hint
            else -> R.string.ai_ins_card_used
        }
    }
    val censorMessageFlow: Flow<Int> = CensorMessageFlow(selectedProjectFlow)
    val previewPathFlow: Flow<Any?> = PreviewPathFlow(selectedProjectFlow)

    override fun onCleared() {
        super.onCleared()
        // Closing the channel completes the receiveAsFlow upstream of taskGroupState.
        actionChannel.cancel()
    }
    suspend fun submitSelected(context: Context) {
        val selectItem = selectedStyle.value ?: return
        generateStyle(context, selectItem)
    }
    /**
     * An existing project short-circuits everything. If it is complete, the save page opens; if it
     * failed, its task is removed so a later call can create a new one; if it is in progress,
     * nothing happens.
     */
    suspend fun generateStyle(context: Context, selectItem: AiSelfieStyle) {
        // 是否正在等待生成
        taskGroup.tasks[selectItem.id]?.let {
            SelfieTaskManager.findProject(it)
        }?.let {
            if (it.isComplete) {
                uiEventChannel.trySend(ViewEvent.ToSavePageEvent(it.id))
            } else if (it.isFailed) {
                SelfieTaskManager.removeTask(it.id)
            }
            return
        }

        val hasAiPermission = AiBoardChecker.check(context, "talletor")
        if (!hasAiPermission) {
            AiSelfieTracker.trackEvent("公告板弹出")
            return
        }
        AiSelfieTracker.trackEvent("点击风格_${selectItem.id}_生成")

        // 是否有卡片
        val count = AiProCardManager.awaitCards()
        if (count <= 0) {
            AiSelfieTracker.trackEvent("点击风格_${selectItem.id}_内购")
            uiEventChannel.trySend(ViewEvent.Refresh)
            return
        }

        // 审核图片
        val bitmap = EditHistory.getInstance().getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false)
        // If base64 conversion returns null, a SucResult(-1L, 2) is used instead. Only a SucResult
        // whose isSuccess is false stops generation; any other LogResult continues.
        val censorPath = withContext(Dispatchers.IO) {
            BitmapUtil.bitmapToBase64(bitmap)?.let {
                ImageCensor.checkImage(it)
            } ?: LogResult.SucResult(-1L, 2)
        }
        if (censorPath is LogResult.SucResult && !censorPath.isSuccess) {
            uiEventChannel.trySend(ViewEvent.Dismiss)
            return
        }

        // 创建任务
        val task = SelfieTaskManager.createSelfieProject(
            bitmap,
            selectItem.cutoutMode,
            selectItem.id,
            taskGroup.id
        ) ?: return
        // Re-emits the group so the selected task id, project and status flows pick up the new
        // task, then refreshes the card count.
        submitTaskGroup()
        AiSelfieTracker.trackEvent("点击风格_${selectItem.id}_提交")
    }

    private fun submitTaskGroup() {
        // 刷新task group
        setTaskGroup(taskGroup)
        AiProCardManager.refreshCards()
    }

    private fun sendNoneEvent() {
        uiEventChannel.trySend(ViewEvent.Back)
    }

    private fun sendSelectedEvent(style: AiSelfieStyle) {
        uiEventChannel.trySend(ViewEvent.ShowStylePreview(style))
    }

    /**
     * Skips styles with no video URL, no local path, or an already downloaded file; each
     * DownloadState is forwarded with the style id.
     */
    private fun downloadVideo(style: AiSelfieStyle) {
        if (style.videoUrl.isEmpty()) return
        val localFile = style.localVideoPath ?: return
        if (localFile.exists()) return
        viewModelScope.launch {
            VideoDownloader
                .download(style.videoUrl, localFile)
                .collect {
                    toastChannel.trySend(style.id to it)
                }
        }
    }

    init {
        viewModelScope.launch {
            styleList.collect {
                it.forEach { style ->
                    downloadVideo(style)
                }
            }
        }
        // A null or "none" style sends Back. A style whose task map entry is missing or null sends
        // a preview, and a style with a task sends nothing.
        viewModelScope.launch {
            combine(
                selectedStyle,
                taskGroupState
            ) { style, group -> style to group }
                .collect { (style, group) ->
                    if (style == null || style.isNone) {
                        sendNoneEvent()
                    } else if (!group.tasks.containsKey(style.id)) {
                        sendSelectedEvent(style)
                    } else group.tasks[style.id].let {
                        if (it == null) sendSelectedEvent(style)
                    }
                }
        }
        // Pairs the pending id's style with its task id. Setting pending to null re-triggers this
        // combine, which then finds no style and returns.
        viewModelScope.launch {
            combine(
                styleList,
                pendingMessageState,
                taskGroupState
            ) { styles, pendingId, group -> styles.find { it.id == pendingId }.takeIf { !it.isNone } to group.tasks[pendingId] }
                .collect {  (clickStyle, taskId) ->
                    if (clickStyle == null) return@collect
                    selectStyle(clickStyle)
                    pendingMessageState.value = null
                    // Generation is offered only when the clicked style has no task yet.
                    if (taskId == null) uiEventChannel.trySend(ViewEvent.ToGenTask(clickStyle))
                }
        }
        viewModelScope.launch {
            // Every selected id is passed on, including -1 when the style has no task.
            selectedTaskIdFlow.collect {
                SelfieTaskManager.markDotShown(it)
            }
        }
    }

    private class ProjectFlow(
        private val source: Flow<Long>
    ) : Flow<AiSelfiePrj?> {

        /**
         * Looks the project up once per emitted id, so a new value appears only when the id flow
         * emits.
         */
        override suspend fun collect(collector: FlowCollector<AiSelfiePrj?>) {
            source.collect { id ->
                val project = SelfieTaskManager.findProject(id)
                if (project == null) {
                    collector.emit(null)
                } else {
                    collector.emit(project)
                }
            }
        }

    }

    private class CensorMessageFlow(
        private val source: Flow<AiSelfiePrj?>
    ) : Flow<Int> {

        override suspend fun collect(collector: FlowCollector<Int>) {
            // Censor failure is checked before general failure. Every other existing project,
            // complete or in progress, maps to the photo-deleted text.
            source.collect { prj ->
                when {
                    prj == null -> collector.emit(R.string.ai_selfie_effect)
                    prj.isCensorFailed -> collector.emit(R.string.ai_selfie_failed_text)
                    prj.isFailed -> collector.emit(R.string.ai_selfie_restart)
                    else -> collector.emit(R.string.ai_selfie_photo_deleted)
                }
            }
        }
    }

    private class PreviewPathFlow(
        private val source: Flow<AiSelfiePrj?>
    ) : Flow<Any?> {

        override suspend fun collect(collector: FlowCollector<Any?>) {
            // Without a project the preview is the current edit bitmap. A complete project gives
            // its result image path, and any other state gives its thumbnail path.
            source.collect { prj ->
                val path = when {
                    prj == null -> EditHistory.getInstance().getCurrentBitmap()
                    prj.isComplete -> prj.resultInfo.imgPath
                    else -> prj.thumbPath
                }
                collector.emit(path)
            }
        }
    }
}
