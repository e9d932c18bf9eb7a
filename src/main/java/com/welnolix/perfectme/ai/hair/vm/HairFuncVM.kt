/*
 * Drives a hair-restyling screen: it loads hair colors and style options, turns the current
 * selection into adapter lists, and runs an AI generation for a chosen style option. A generation
 * first checks the source bitmap, the board checker and the card count. It then merges the color
 * and option prompts, builds an inpaint mask, optionally adds a pose image, and asks
 * HairTaskManager for a project. The view polls progress through resumePrj, which only acts on the
 * project held in currentPrj, and each outcome is reported as a PrjEvent. Finished projects are
 * kept per option in prjMap, imgPathMap and maskPathMap, and every change to the path map is
 * re-emitted so the combined flows recompute.
 */
package com.welnolix.perfectme.ai.hair.vm

import ai.request.AiRequestPresets
import ai.request.getPrompt
import ai.request.mergePrompts
import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage2.DirectoryManager
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.adapter.ai.ColorUIItem
import com.welnolix.perfectme.adapter.ai.OptionAdapterItem
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.hair.HairCache
import com.welnolix.perfectme.ai.hair.HairConfig
import com.welnolix.perfectme.ai.hair.HairTaskManager
import com.welnolix.perfectme.ai.hair.mask.MaskProcessor
import com.welnolix.perfectme.ai.submit.SubmitParam
import com.welnolix.perfectme.bean.ai.InpaintParamItem
import com.welnolix.perfectme.bean.ai.cnimage.CNImageBitmapMode
import com.welnolix.perfectme.bean.ai.hair.HairColorItem
import com.welnolix.perfectme.bean.ai.hair.HairOptionItem
import com.welnolix.perfectme.bean.ai.hair.isOriOption
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.util.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.math.abs

/**
 * All coroutines run in viewModelScope, and the per-option maps are plain mutable maps touched
 * from those coroutines.
 */
class HairFuncVM : ViewModel() {

    // --- 事件定义 ---
    sealed interface PrjEvent {
        /**
         * Sent when a polled project reports failure, always followed by CompleteEvent and
         * RetryEvent; currentPrj is left as it was in this case.
         */
        data class PrjFailedEvent(val aiPrj: AiHairPrj) : PrjEvent
        data class UpdateLoadingTipEvent(val taskState: Int) : PrjEvent
        /**
         * The callback submits the project and then sends CompleteEvent, so the view has to invoke
         * it once the user confirms.
         */
        data class ShowCancelConfirmDialog(val cancelAction: () -> Unit) : PrjEvent
        object CompleteEvent : PrjEvent
        /**
         * Sent at the start of every generation that gets past the bitmap check, and by
         * startPrjTask before it removes a task.
         */
        object ClearPrjEvent : PrjEvent
        object RetryEvent : PrjEvent
    }

    sealed interface HairFuncUiEvent {
        /**
         * Emitted by checkProgress when the card count is zero or less.
         */
        object ShowLoadingEvent : HairFuncUiEvent
    }

    // --- 状态流 ---
    private val colorList = MutableStateFlow<List<HairColorItem>>(emptyList())
    /**
     * Null means no color is chosen, and the generation then asks the preset to take the color
     * from the picture.
     */
    private val selectedColor = MutableStateFlow<HairColorItem?>(null)

    private val optionList = MutableStateFlow<List<HairOptionItem>>(emptyList())
    /**
     * Starts on the original-image option set in init; generated options become selected only
     * after they have a project or finish one.
     */
    private val selectedOption = MutableStateFlow<HairOptionItem?>(null)

    // 缓存每个 Option 的任务结果
    private val prjMap = mutableMapOf<HairOptionItem, AiHairPrj>()
    // 缓存结果图路径
    private val imgPathMap = mutableMapOf<HairOptionItem, String>()
    // 缓存 Mask 路径
    private val maskPathMap = mutableMapOf<HairOptionItem, String>()

    /**
     * Set only when generateHair returns a project while the generating coroutine is still active,
     * and cleared on completion or commit.
     */
    private var currentPrj: AiHairPrj? = null
    private var currentOption: HairOptionItem? = null
    /**
     * Holds the latest generation coroutine so cancelCurrentTask can cancel it; several early-exit
     * paths reset it to null.
     */
    private var job: Job? = null

    /**
     * Written when an option's project completes and stores the color in effect at that time, or
     * null; nothing shown here reads it.
     */
    private val colorIdMap = mutableMapOf<String, HairColorItem?>()

    // 结果图路径变化通知
    private val prjEventChannel =
        MutableSharedFlow<Map<HairOptionItem, String>>(replay = 1)

    // 事件通道
    val prjEvents = MutableSharedFlow<PrjEvent>()
    /**
     * Neither event flow has replay or a buffer, so emit suspends until current collectors take
     * the event, and an event sent with no collector is dropped.
     */
    val uiEvents = MutableSharedFlow<HairFuncUiEvent>()

    /**
     * Property initializers and init run in declaration order, so this runs before the combined
     * flows below are built; those flows are cold, so this is fine.
     */
    init {
        loadOptionLists()
        // 初始化时默认选中“原图”
        selectedOption.value = HairOptionItem.OriOptionItem()
        // 发送初始的结果图路径
        viewModelScope.launch { emitImgPaths() }
    }

    // --- Flow 合成 ---

    val colorFlow: Flow<List<ColorUIItem>> = combine(
        colorList, selectedColor
    ) { list, selected ->
        list.map {
            // Selection is decided by equality with the selected color, and each item gets
            // clickColor so a tap toggles that color.
            ColorUIItem(it, selected == it, ::clickColor)
        }
    }

    /**
     * prjEventChannel is only a trigger here; paths come from prjMap. The list always begins with
     * the original-image item showing HairCache.bitmap, and then one item follows per loaded
     * option.
     */
    val optionFlow: Flow<List<OptionAdapterItem>> = combine(
        optionList, selectedOption, prjEventChannel
    ) { list, selected, _ ->
        val resultList = mutableListOf<OptionAdapterItem>()
        // 原图选项
        val isOri = selected.isOriOption()
        resultList.add(
            OptionAdapterItem(
                isOri,
                HairOptionItem.OriOptionItem(),
                HairCache.bitmap
            )
        )
        // 生成选项
        list.forEach { item ->
            val prj = findPrj(item)
            // An option with a project whose imgPath is "" ends up with path null, so it is shown
            // as having no result, the same as an option with no project.
            val path = prj?.resultInfo?.imgPath?.takeIf { it.isNotEmpty() }
            resultList.add(
                OptionAdapterItem(
                    selected == item, item, null, path, path != null
                )
            )
        }
        resultList
    }

    /**
     * Example: after saveResultBitmap stores a path for the selected option, this emits true; with
     * nothing selected or no entry, it emits false.
     */
    val pathFlow: Flow<Boolean> = combine(selectedOption, prjEventChannel) { selected, paths ->
        selected != null && !paths[selected].isNullOrEmpty()
    }

    val maskFlow: Flow<String?> = combine(selectedOption, prjEventChannel) { selected, paths ->
        selected?.let { paths[selected] }
    }.distinctUntilChanged()

    // --- Getter 方法 ---

    fun getSelectedPrj(): AiHairPrj? {
        val option = selectedOption.value ?: return null
        return prjMap[option]
    }

    fun getSelectedMaskPath(): String? {
        val option = selectedOption.value ?: return null
        return maskPathMap[option]
    }

    fun getSelectedImgPath(): String? {
        val option = selectedOption.value ?: return null
        // Reads the project's own path, which can differ from imgPathMap after saveResultBitmap
        // records a newly saved file for the same option.
        return prjMap[option]?.resultInfo?.imgPath
    }

    fun hasPrjs(): Boolean = prjMap.isNotEmpty()

    // --- 内部逻辑 ---

    private fun findPrj(item: HairOptionItem): AiHairPrj? = prjMap[item]

    /**
     * The two loads run as separate coroutines, so either list may arrive first and the flows
     * recompute each time.
     */
    private fun loadOptionLists() {
        // 使用 HairConfig 加载数据
        viewModelScope.launch { colorList.value = HairConfig.loadHairColors() }
        viewModelScope.launch { optionList.value = HairConfig.loadHairOptions() }
    }

    suspend fun emitImgPaths() {
        // The same map instance is emitted on every call; SharedFlow does not compare values, so
        // each call makes optionFlow and pathFlow recompute. Replay of 1 hands the latest map to
        // late collectors, and the init call gives combine the first value it needs before
        // emitting anything.
        prjEventChannel.emit(imgPathMap)
    }

    /**
     * Tapping the color already selected clears the selection; tapping any other color replaces
     * it.
     */
    private fun clickColor(colorItem: HairColorItem) {
        // 切换颜色选择状态
        if (selectedColor.value == colorItem) {
            selectedColor.value = null
        } else {
            selectedColor.value = colorItem
        }
    }

    // 发送事件
    private suspend fun emitPrjEvent(event: PrjEvent) {
        prjEvents.emit(event)
    }

    private suspend fun emitUiEvent(event: HairFuncUiEvent) {
        uiEvents.emit(event)
    }

    private fun clearCurrentState() {
        currentPrj = null
        currentOption = null
    }

    /**
     * 检查剩余卡片数量
     */
    private suspend fun checkProgress(): Boolean {
        // Suspends until the card manager reports a count, and only a positive count lets
        // generation continue.
        val cardCount = AiProCardManager.awaitCards()
        if (cardCount <= 0) {
            // 没有卡
            emitUiEvent(HairFuncUiEvent.ShowLoadingEvent)
            return false
        }
        return true
    }

    /**
     * Drops any saved mask for the option, so a mask from an earlier result is not paired with the
     * new one.
     */
    suspend fun onPrjCompleted(option: HairOptionItem, aiPrj: AiHairPrj) {
        prjMap[option] = aiPrj
        imgPathMap[option] = aiPrj.resultInfo.imgPath
        maskPathMap.remove(option)
        emitImgPaths()
    }

    /**
     * Returns null when no "person_hair" bitmap is cached. Without a param or an extra mask type,
     * it returns BitmapUtil.copyBitmap of person_hair. Otherwise it merges person_hair with the
     * extra mask, falling back to the copy when that mask is missing or the merge returns null.
     */
    private suspend fun loadMaskBitmap(param: InpaintParamItem?): Bitmap? {
        val personHair = HairCache.getBitmapByType("person_hair") ?: return null
        if (param == null) {
            return BitmapUtil.copyBitmap(personHair)
        }
        val extraType = param.extraMaskType
        if (extraType == null) {
            return BitmapUtil.copyBitmap(personHair)
        }
        val extraMask = HairCache.getBitmapByType(extraType)
        val inpaintMask = extraMask?.let {
            MaskProcessor.mergeMasks(personHair, it)
        }
        return inpaintMask ?: BitmapUtil.copyBitmap(personHair)
    }

    /**
     * Non-null params are merged onto the preset in argument order, and then a fixed LoRA tag is
     * appended to the merged prompt after ",,".
     */
    private fun buildForHairColor(pic2TxtColor: Boolean, vararg params: SubmitParam?): SubmitParam {
        var result = AiRequestPresets.instance.buildHairstyleSubmit(pic2TxtColor)
        params.forEach { param ->
            if (param != null) {
                result = result.mergePrompts(param)
            }
        }
        val oldPrompt = result.getPrompt()

        result.params["prompt"] = "$oldPrompt,,<lora:gzy_hairtexture:2>"
        return result
    }

    /**
     * Each early exit before generateHair sends CompleteEvent, except the first bitmap check,
     * which only shows a toast.
     */
    private suspend fun CoroutineScope.generate(activity: Activity, optionItem: HairOptionItem) {
        val bm = HairCache.bitmap
        if (!bm.isUsable()) {
            ToastUtil.showRes(R.string.talletor)
            job = null
            return
        }

        emitPrjEvent(PrjEvent.ClearPrjEvent) // 清除旧状态
        if (!AiBoardChecker.check(activity, "talletor")) {
            emitPrjEvent(PrjEvent.CompleteEvent) // 检查未通过
            return
        }

        // 检查剩余卡片
        if (!checkProgress()) {
            emitPrjEvent(PrjEvent.CompleteEvent)
            return
        }

        // 构建参数
        val paramList = HairConfig.loadHairParams()
        // Option and color params are both looked up by id in the same list returned by
        // loadHairParams.
        val optionParamItem = paramList.firstOrNull { it.id == optionItem.id }
        val optionParam = optionParamItem?.param
        val colorParam = selectedColor.value?.let { color ->
            paramList.firstOrNull { it.id == color.id }?.param
        }

        // pic2TxtColor is true when no color param was found, whether because no color is selected
        // or because its id has no entry.
        val param = buildForHairColor(
            colorParam == null,
            colorParam, optionParam
        )

        // 生成遮罩
        val maskBitmap = loadMaskBitmap(optionParamItem)
        if (!maskBitmap.isUsable()) {
            ToastUtil.showRes(R.string.talletor)
            emitPrjEvent(PrjEvent.CompleteEvent)
            job = null
            return
        }

        val faceParam = HairCache.param
        // A pose image is added only when face data exists and one check fails. Example: faceRatio
        // 0.25 is above 0.18; roll -30 gives abs 30, which is above 26; yaw 0.3 is above 0.24.
        // Ratio 0.1, roll 5 and yaw 0.1 give null.
        val imageMode = if (faceParam != null && (
                (faceParam.faceRatio() < 0.02f || faceParam.faceRatio() > 0.18f) ||
                    (abs(faceParam.roll()) > 26f) ||
                    (abs(faceParam.yaw()) > 0.24f))
        ) {
            CNImageBitmapMode(
                BitmapUtil.copyBitmap(bm),
                AiRequestPresets.instance.densePoseParams
            )
        } else null

        // 生成任务
        val aiPrj =
            HairTaskManager.generateHair(optionItem.id, bm!!, maskBitmap, param, imageMode)

        if (aiPrj != null) {
            job = null
            // isActive is false when cancelCurrentTask cancelled this job while generateHair was
            // running; the returned project is then submitted in the background instead of
            // becoming current.
            if (isActive) {
                // 未取消
                currentPrj = aiPrj
                currentOption = optionItem
            } else {
                // 已取消，提交任务到后台
                HairTaskManager.submitTaskAsync(aiPrj)
            }
        } else {
            ToastUtil.showRes(R.string.talletor)
            emitPrjEvent(PrjEvent.CompleteEvent)
        }
    }

    private fun startGenerate(activity: Activity, optionItem: HairOptionItem) {
        // Overwrites job without cancelling a generation that is already running.
        job = viewModelScope.launch { generate(activity, optionItem) }
    }

    /**
     * On completion, the result is stored under currentOption, that option becomes selected and
     * the color is recorded before state is cleared. With no currentOption, only the events are
     * sent.
     */
    private suspend fun handlePrjState(aiPrj: AiHairPrj) {
        if (aiPrj.isComplete) {
            // 任务完成
            currentOption?.let {
                onPrjCompleted(it, aiPrj)
                // 更新选中项为当前完成的项
                selectedOption.value = it
                // 记录颜色
                colorIdMap[it.id] = selectedColor.value
            }
            clearCurrentState()
            emitPrjEvent(PrjEvent.CompleteEvent)
            emitPrjEvent(PrjEvent.RetryEvent)
        } else if (aiPrj.isFailed) {
            emitPrjEvent(PrjEvent.PrjFailedEvent(aiPrj))
            emitPrjEvent(PrjEvent.CompleteEvent)
            emitPrjEvent(PrjEvent.RetryEvent)
        } else {
            // 更新进度
            emitPrjEvent(PrjEvent.UpdateLoadingTipEvent(aiPrj.state))
        }
    }

    /**
     * An already committed project needs user confirmation through the dialog event; any other
     * project is submitted at once and CompleteEvent follows.
     */
    private suspend fun commitPrjAction(aiPrj: AiHairPrj) {
        if (aiPrj.isCommitted) {
            emitPrjEvent(PrjEvent.ShowCancelConfirmDialog(cancelAction = {
                viewModelScope.launch {
                    commitPrj(aiPrj)
                    emitPrjEvent(PrjEvent.CompleteEvent)
                }
            }))
        } else {
            commitPrj(aiPrj)
            emitPrjEvent(PrjEvent.CompleteEvent)
        }
    }

    // --- 外部可调用的操作 ---

    /**
     * 用户点击 Option
     */
    fun selectOption(activity: Activity, optionItem: HairOptionItem) {
        if (optionItem.isOriOption()) {
            selectedOption.value = optionItem
        } else {
            if (selectedOption.value == optionItem) {
                // 点击当前已选中的 -> 重新生成
                startGenerate(activity, optionItem)
            } else {
                val prj = findPrj(optionItem)
                if (prj == null) {
                    // 无任务 -> 生成
                    startGenerate(activity, optionItem)
                } else {
                    // 有任务 -> 切换显示
                    selectedOption.value = optionItem
                }
            }
        }
    }

    /**
     * 清除状态并移除任务
     */
    fun startPrjTask(aiPrj: AiHairPrj) {
        viewModelScope.launch {
            emitPrjEvent(PrjEvent.ClearPrjEvent)
            HairTaskManager.removeTask(aiPrj.id)
        }
    }

    /**
     * Clearing state here makes later resumePrj calls for this project return early.
     */
    fun commitPrj(aiPrj: AiHairPrj) {
        HairTaskManager.submitTaskAsync(aiPrj)
        clearCurrentState()
    }

    /**
     * 处理当前任务的状态
     */
    fun resumePrj(prjId: Long) {
        val aiPrj = currentPrj?.takeIf { it.id == prjId } ?: return
        viewModelScope.launch {
            handlePrjState(aiPrj)
        }
    }

    /**
     * 取消正在生成的任务，并处理当前任务
     */
    fun cancelCurrentTask() {
        viewModelScope.launch {
            job?.cancel() // 取消正在生成的 Job
            job = null
            val aiPrj = currentPrj

            if (aiPrj != null) {
                viewModelScope.launch {
                    commitPrjAction(aiPrj)
                }
            } else {
                emitPrjEvent(PrjEvent.CompleteEvent)
            }
        }
    }

    /**
     * 保存结果图/Mask
     */
    suspend fun saveResultBitmap(newB: Bitmap?) {
        val b = newB ?: return
        val option = selectedOption.value ?: return
        val path =
            DirectoryManager.getChildFile("hair/${option.id}_${System.currentTimeMillis()}.jpg").absolutePath
        withContext(Dispatchers.IO) {
            BitmapUtil.saveBitmap(b, path)
        }
        imgPathMap[option] = path
        emitImgPaths()
        b.recycleBitmap()
    }

    /**
     * Same save flow as the result image but as PNG into maskPathMap, without re-emitting paths;
     * the passed bitmap is recycled after saving.
     */
    suspend fun saveMaskBitmap(newB: Bitmap?) {
        val b = newB ?: return
        val option = selectedOption.value ?: return
        val path =
            DirectoryManager.getChildFile("hair/${option.id}_mask_${System.currentTimeMillis()}.png").absolutePath
        withContext(Dispatchers.IO) {
            BitmapUtil.saveBitmap(b, path)
        }
        maskPathMap[option] = path
        b.recycleBitmap()
    }

    /**
     * viewModelScope, and with it every coroutine launched here, is cancelled by the ViewModel
     * base class when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
    }
}
