/*
 * Runs the AI edit screen: the user picks a style, the choice is gated by click throttling, login
 * and an ActivityGuard check, and then face detection, image censoring and a board resource are
 * preloaded in parallel. Once the card count is above zero, dispatchStyle creates a body, selfie
 * or toon project, and each later onTaskUpdated call turns that project's progress into a
 * ResultState. The Activity watches three outputs: one-shot UiCommand events, the ResultState for
 * the right-hand panel, and an undo/redo HistoryStack of SelectItem entries from which the
 * button-state LiveData are mapped. prjByIndex keeps one project per style index, so picking a
 * style again resumes, retries or redisplays its project instead of starting a new one. Cancelling
 * a project that is not yet committed waits on AiEvents.saveTrigger until the project has a taskId
 * or has failed.
 */
package com.welnolix.perfectme.ai.aiedit.vm

import activity.guard.ActivityGuard
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.ai.ResultState
import app.ai.StyleItem
import app.ai.UiCommand
import app.blur.FaceDetector2
import app.censor.ImageCensor
import app.censor.LogResult
import app.facemask.RenderManager
import app.util6.NetworkUtil
import app.util6.ToastUtil
import util.refresh
import app.util7.ClickThrottle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskController
import com.welnolix.perfectme.ai.aiedit.AiEditStyles
import com.welnolix.perfectme.ai.aiedit.AiEditStyles2
import com.welnolix.perfectme.ai.aiedit.AiEditTracker
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.bean.ai.prj.getNotProcess
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.HistoryStack
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import event.Event
import event.FilterViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AiEditViewModel : ViewModel() {

    /**
     * One entry of the undo/redo stack: the style index plus the project shown for it, or null for
     * the original image. As a data class it compares by value, so distinctUntilChanged on
     * submitEnabled drops a push of an identical index and project.
     */
    data class SelectItem(val index: Int, val prj: AiPrj? = null)

    /**
     * Only changed through setCurrentPrj, which keeps this field and currentPrjLiveData in step.
     */
    private var currentPrj: AiPrj? = null

    // ===== Outputs (observed by Activity) =====
    private var _eventLiveData = MutableLiveData<UiCommand>()                 // Effects
    val eventLiveData: LiveData<UiCommand>
        get() = _eventLiveData
    val messageBus = FilterViewModel()                                 // Messages (EventBus-ish)
    val flow = AiEditStyles.Instance.allStyles                           // 左列表（纯状态流）

    /**
     * Starts as null, because currentPrj is still null when this initializer runs.
     */
    val currentPrjLiveData = MutableLiveData(currentPrj)                        // Backing Data（右侧渲染）
    private var _stateLiveData = MutableLiveData<ResultState>()             // Backing Data（右侧渲染）
    val stateLiveData: LiveData<ResultState>
        get() = _stateLiveData
    private val uiStateLiveData = NonNullLiveData(HistoryStack<SelectItem>())
    /**
     * True when the stack can step back; onShareClicked reads it before calling previous().
     */
    val submitLiveData = uiStateLiveData.map { uiStateLiveData.value.hasPrevious() }.distinctUntilChanged()              // Derived（右上两按钮）
    /**
     * True when the stack can step forward; onSaveClicked reads it before calling next().
     */
    val cancelEnabled = uiStateLiveData.map { uiStateLiveData.value.hasNext() }.distinctUntilChanged()                   // Derived（右上两按钮）
    /**
     * The stack's current SelectItem; its index is treated as the visible selection by
     * selectItem's early return and by the ThumbToIndex fallbacks, which use 0 when it is null.
     */
    val submitEnabled = uiStateLiveData.map { it.current }.distinctUntilChanged()

    /**
     * Index into the style list; 0 is the original image. selectItem sets it before the style is
     * applied, so later generation and completion code write to prjByIndex under this index.
     */
    private var selectedIndex = 0

    /**
     * Cached censor result; it is written only on success, so a failed or thrown censor is tried
     * again on the next startGeneration.
     */
    private var selectedResult: LogResult? = null

    /**
     * Cached face-detection result, reused by later startGeneration calls; it is filled only when
     * detection returns without throwing.
     */
    private var historyList: List<*>? = null

    private var currentStyle: StyleItem = StyleItem.NoneStyleItem
    val styleName: String
        get() = currentStyle.type

    /**
     * One project per style index. It is filled on creation and on completion, and the entry is
     * removed by a successful cancel so that the index starts fresh.
     */
    private var prjByIndex = mutableMapOf<Int, AiPrj>()

    /**
     * Created lazily; initStylePrjs feeds it the source bitmap and saveResultToGallery renders the
     * body mask with it.
     */
    private val stateHolder by lazyNone { RenderManager() }

    // ===== First time ready Toast Once =====
    private var firstPrjShown = true

    /**
     * Property initializers above this block have already run, so messageBus, the LiveData fields
     * and stateHolder's lazy holder exist when initStylePrjs starts.
     */
    init {
        initStylePrjs()
    }

    /**
     * Flag checks come first: a complete or failed project never reaches the state mapping below.
     */
    private fun updateToonState(prj: AiToonPrj) {
        when {
            prj.isComplete -> {
                onPrjComplete(prj)
            }

            prj.isFailed -> {
                onPrjFailed(prj, prj.isCensorFailed)
            }

            else -> {
                // Example mapping: state 3 gives Started, 4 gives Idle and logs a deduct event on
                // every update at that state, 5 gives ShowWaiting, 6 gives Dismissed, 7 or 8 give
                // Completed, and 9 or more give Cancelled.
                _stateLiveData.value = when {
                    prj.state < 4 -> ResultState.Started
                    prj.state == 4 -> {
                        AiEditTracker.instance.trackConfirmDeduct(
                            styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
                            type = AiEditStyles2.getStyleName(currentStyle)
                        )
                        ResultState.Idle
                    }

                    prj.state == 5 -> ResultState.ShowWaiting(prj.waitingPos)
                    prj.state < 7 -> ResultState.Dismissed
                    prj.state < 9 -> ResultState.Completed
                    else -> ResultState.Cancelled
                }
            }
        }
    }

    /**
     * Encodes the scaled history bitmap on Dispatchers.Default, then suspends until ImageCensor
     * hands its LogResult to the callback. A null encoding throws at the !! below, and
     * startGeneration's runCatching records that as a failure.
     */
    private suspend fun prepareModelFile(): LogResult {

        val seBitmap = withContext(Dispatchers.Default) {
            BitmapUtil.bitmapToBase64(
                EditHistory.instance.scaledBitmap
            )
        }

        return suspendCoroutine { cont ->
            ImageCensor.instance.censorImage(seBitmap!!) { result ->
                cont.resume(result)
            }
        }
    }

    /**
     * Does nothing unless the project has failed. The task is only removed and re-evaluated when
     * cards are available or the project is already committed; otherwise the card purchase page is
     * requested.
     */
    private fun retryFailedPrj(prj: AiPrj) {

        if (!prj.isFailed) {
            return
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showRes(R.string.plan_setting_network)
            return
        }

        viewModelScope.launch {
            val cards = AiProCardManager.instance.awaitCards()

            if (cards > 0 || prj.isCommitted) {
                AiTaskController.getTargetTaskManager(prj).removeTask(prj.id)
                postEvent(UiCommand.Clear)
                // Re-reads the project's state right away; onTaskUpdated ignores it if the project
                // is no longer current.
                onTaskUpdated(prj.id)
            } else {
                postLoadingEvent()
            }
        }
    }

    /**
     * Sets the LiveData value directly, so callers must be on the main thread; the coroutine
     * callers in this class run on viewModelScope.
     */
    private fun setCurrentPrj(value: AiPrj?) {
        currentPrj = value
        currentPrjLiveData.value = value
    }

    /**
     * Posts to messageBus.paramState with the current style type, so currentStyle must already
     * hold the chosen style.
     */
    private fun postLoadingEvent() {
        // 通知弹出 AI 卡购买页
        messageBus.paramState.value = Event.AiCardBuyEvent(true, styleName)
    }

    /**
     * Same mapping as updateToonState, except that Completed covers states 7 through 9 and
     * Cancelled starts at 10.
     */
    private fun updateSelfieState(prj: AiSelfiePrj) {
        when {
            prj.isComplete -> {
                onPrjComplete(prj)
            }

            prj.isFailed -> {
                onPrjFailed(prj, prj.isCensorFailed)
            }

            else -> {
                _stateLiveData.value = when {
                    prj.state < 4 -> ResultState.Started
                    prj.state == 4 -> {
                        AiEditTracker.instance.trackConfirmDeduct(
                            AiEditStyles2.getStyleLabel(currentStyle),
                            AiEditStyles2.getStyleName(currentStyle)
                        )
                        ResultState.Idle
                    }

                    prj.state == 5 -> ResultState.ShowWaiting(prj.waitingPos)
                    prj.state < 7 -> ResultState.Dismissed
                    prj.state < 10 -> ResultState.Completed
                    else -> ResultState.Cancelled
                }
            }
        }
    }

    /**
     * Gets the manager for the project's type from AiTaskController and binds the callback through
     * bindListener; the Boolean it reports goes straight to cancelCallback.
     */
    private fun cancelTask(aiPrj: AiPrj, cancelCallback: (Boolean) -> Unit) {
        AiTaskController.getTargetTaskManager(aiPrj).bindListener(aiPrj) { cancelCallback(it) }
    }

    /**
     * Despite its name, this renders the body mask for body styles and stores it in
     * AiBodyBitmapStore; generateBodyStyle later reads that mask with !!, so this must run first.
     * Other styles only open the generate dialog, with false.
     */
    private fun saveResultToGallery() {
        viewModelScope.launch {
            when (val style = currentStyle) {
                is StyleItem.BodyStyleItem -> {
                    val resultBitmap = withContext(Dispatchers.IO) {
                        stateHolder.render(style.maskDetector)
                    }
                    AiBodyBitmapStore.instance.updateResultBitmap(resultBitmap)
                    postEvent(UiCommand.ShowGenerateDialog(true))
                }

                else -> {
                    postEvent(UiCommand.ShowGenerateDialog(false))
                }
            }

            // Delayed 100 ms so that hiding the loading view comes after the dialog event posted
            // above.
            postEvent(UiCommand.ShowLoading(false), 100L)
        }
    }

    /**
     * Set while a cancel waits for saveTrigger; onPrjFailed checks it to hold back the failure
     * page during that wait.
     */
    private var isCancelling = false

    private fun tryToCancel(aiPrj: AiPrj) {

        postEvent(UiCommand.ShowCancelling(true))

        val onCancelledCallback: (Boolean) -> Unit = { result -> onCancelled(result) }

        // A committed or already failed project can be handed to cancelTask right away; any other
        // project has no taskId yet, so the cancel must wait.
        if (aiPrj.isCommitted || aiPrj.isFailed) {
            // 1. 任务已提交或已失败，直接取消
            cancelTask(aiPrj, onCancelledCallback)
        } else {
            isCancelling = true
            // 2. 任务未提交，订阅 AiEvents.saveTrigger
            AiEvents.instance.saveTrigger.observeForever(object : Observer<Long> {
                override fun onChanged(value: Long) {
                    // Emissions for other project ids are ignored, and the observer stays
                    // registered until one of the two branches below removes it.
                    if (aiPrj.id == value) {
                        if (aiPrj.taskId != null && !aiPrj.isFailed) {
                            // 2.1 等到 saveTrigger，taskId 不为空，启动取消
                            isCancelling = false
                            cancelTask(aiPrj, onCancelledCallback)
                            // 2.2 退订阅
                            AiEvents.instance.saveTrigger.removeObserver(this)
                        }
                        // A failure reported with the trigger counts as a cancel success, so
                        // handleCancelResult clears the project and resets the screen.
                        if (aiPrj.isFailed) {
                            isCancelling = false
                            // 2.3 触发了 saveTrigger，项目标记为失败，处理取消
                            AiEvents.instance.saveTrigger.removeObserver(this)
                            onCancelledCallback(true)
                        }
                    }
                }

            })
        }
    }

    private fun onCancelled(result: Boolean) {
        viewModelScope.launch {
            handleCancelResult(result)
        }
    }

    /**
     * Removing the entry at selectedIndex means a later selectItem on that index finds no project
     * and calls startGeneration.
     */
    private fun handleCancelResult(result: Boolean) {
        // - 取消成功：隐藏取消中状态，清除当前项目引用并从项目字典移除，
        //   缩略图回到当前选中项，然后重置。
        // - 取消失败：隐藏取消中状态，触发 Dismiss 事件。
        postEvent(UiCommand.ShowCancelling(false))
        if (!result) {
            postEvent(UiCommand.Dismiss)
            return
        }
        setCurrentPrj(null)
        prjByIndex.remove(selectedIndex)
        postEvent(UiCommand.ThumbToIndex(submitEnabled.value?.index ?: 0))
        postEvent(UiCommand.Reset)
    }

    /**
     * The Boolean result is ignored here, so the project is cleared whatever the cancel reported.
     */
    private fun onCancelRequested(result: Boolean) {
        setCurrentPrj(null)
        postToWorkerThread { resetAfterCancel() }
    }

    /**
     * Each postEvent launches on viewModelScope, so these events reach the LiveData on its
     * dispatcher even when this runs on the worker thread. Reset is posted before ThumbToIndex,
     * the reverse of handleCancelResult.
     */
    private fun resetAfterCancel() {
        postEvent(UiCommand.ShowCancelling(false))
        postEvent(UiCommand.Reset)
        postEvent(UiCommand.ThumbToIndex(submitEnabled.value?.index ?: 0))
    }

    private fun onPrjFailed(prj: AiPrj, censorFail: Boolean) {
        // Only a censor failure logs the completion event here.
        if (censorFail) {
            AiEditTracker.instance.trackTaskComplete(
                styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
                type = AiEditStyles2.getStyleName(currentStyle)
            )
        }

        // 若处于取消中，不显示失败页
        if (!isCancelling) {
            _stateLiveData.value = ResultState.ShowFail(censorFail, thumbPath = prj.thumbPath)
        }
    }

    // ===== 外部事件（由 Activity 透传） =====

    /** 返回：任务未处理完则尝试取消，否则退出。 */
    fun onBackPressed() {
        AiEditTracker.instance.trackTaskCancel(
            styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
            type = AiEditStyles2.getStyleName(currentStyle)
        )

        // Copied into a local so the mutable property can be smart-cast after the null check.
        val curPrj = currentPrj
        if (curPrj != null) {
            if (curPrj.getNotProcess()) {
                tryToCancel(curPrj)
            } else {
                postEvent(UiCommand.Dismiss)
            }
        } else {
            ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
            postEvent(UiCommand.Reset)
        }
    }

    /**
     * Every event is set from a coroutine on viewModelScope; with a positive delayTime the event
     * is held back by that many milliseconds, without blocking the caller.
     */
    private fun postEvent(event: UiCommand, delayTime: Long = 0L) {
        viewModelScope.launch {
            if (delayTime > 0L) {
                delay(delayTime)
            }
            _eventLiveData.value = event
        }
    }

    /** 上报应用埋点（附带当前选中项目的样式） */
    fun reportStyleClick() {
        // Sends trackApply every time, then one labeled event for the first matching project type
        // of the current stack item; the original image or a null item sends nothing more.
        val tracker = AiEditTracker.instance
        tracker.trackApply()
        submitEnabled.value?.also {
            it.prj?.also { c ->
                if (c is AiBodyPrj) {
                    tracker.trackApplyWithStyle("增肌", c.styleID)
                    return@reportStyleClick
                }
                if (c is AiSelfiePrj) {
                    tracker.trackApplyWithStyle("艺术摄影", c.styleId)
                    return@reportStyleClick
                }
                if (c is AiToonPrj) {
                    tracker.trackApplyWithStyle("漫画", c.styleID)
                    return@reportStyleClick
                }
            }
        }
    }

    /** 功能点击：记录点击 → 点击节流 → 通知 Activity 滚动到指定 index */
    fun reportFunctionClick(pos: Int, func: String) {
        // The click is logged before throttling, so throttled clicks are still logged but do not
        // scroll.
        AiEditTracker.instance.trackClick(func)

        if (!ClickThrottle.isClickAllowed()) {
            // 被“点击节流”丢弃 → 不滚动
            return
        }
        postEvent(UiCommand.SelectFunc(pos))
    }

    /**
     * 生成（左下角 Go）
     *
     * 流程：
     * 1. 非原图时记录生成点击与开始任务埋点
     * 2. 校验网络可用性（无网络时提示用户）
     * 3. 显示Loading，查询卡券
     * 4. 有卡券则进入dispatchStyle分发流程，否则弹出购卡页
     */
    fun onGenerateClicked() {
        
        // 埋点：记录生成按钮点击
        val tracker = AiEditTracker.instance
        // Events are logged only for real styles, not for the original image.
        if (currentStyle !is StyleItem.NoneStyleItem) {
            tracker.trackGenerateClick(
                AiEditStyles2.getStyleLabel(currentStyle),
                AiEditStyles2.getStyleName(currentStyle)
            )
            
            tracker.trackStartTask(
                AiEditStyles2.getStyleLabel(currentStyle),
                AiEditStyles2.getStyleName(currentStyle)
            )
        }
        
        // 无网络提示
        if (!NetworkUtil.isNetworkAvailable()) {
            // Only a toast is shown; the card query below still runs.
            ToastUtil.showRes(R.string.plan_setting_network)
        }
        
        viewModelScope.launch {
            // 显示Loading等待动画
            postEvent(UiCommand.ShowLoading(true))
            
            // dispatchStyle is reached only from here, and only when this count is above zero.
            val cards = AiProCardManager.instance.awaitCards()
            if (cards > 0) {
                // 有卡券，按样式分发
                dispatchStyle()
            } else {
                // 无卡券，隐藏等待动画，弹出购卡页
                postEvent(UiCommand.ShowLoading(false))
                postLoadingEvent()
            }
        }
    }

    /**
     * 任务状态变化时刷新当前选中项目的显示
     */
    fun onTaskUpdated(taskId: Long) {
        // Compares against the current project's id; updates for other projects, or when no
        // project is current, are dropped. Project types other than the three below are ignored.
        if (currentPrj?.id != taskId) {
            // 不处理非当前选中项目的变化
            return
        }
        currentPrj?.also {
            when (it) {
                is AiBodyPrj -> updateBodyState(it)
                is AiToonPrj -> updateToonState(it)
                is AiSelfiePrj -> updateSelfieState(it)
            }
        }
    }

    /**
     * 选择样式
     */
    fun selectItem(context: Context, pos: Int, item: StyleItem) {
        // The style click is logged before the checks below, so it is logged even when the tap
        // then returns early.
        if (pos != 0) {
            AiEditTracker.instance.trackStyleClick(
                styleLabel = AiEditStyles2.getStyleLabel(item),
                type = AiEditStyles2.getStyleName(item)
            )
        }
        
        // Tapping the item already on top of the stack does nothing, and no gate is consumed.
        if (submitEnabled.value?.index == pos) {
            return
        }
        // 非原图需要先通过点击节流与登录/实名检查
        if (pos != 0 && !checkGenerateAllowed()) {
            return
        }

        // Reset is posted only when the index changes. Example: going from index 2 to 3 with no
        // project at 3 posts Reset, clears currentPrj and calls startGeneration.
        if (selectedIndex != pos) {
            postEvent(UiCommand.Reset)
        }
        selectedIndex = pos
        currentStyle = item

        // 索引切换：
        // 1. 索引0（原图）：直接记录选中项
        // 2. 索引非0且已有项目：根据项目状态处理
        // 3. 索引非0且无项目：开始新生成
        setCurrentPrj(prjByIndex[pos])

        // The original image needs no project; it is pushed directly and nothing is generated.
        if (selectedIndex == 0) {
            refresh(uiStateLiveData) { c: HistoryStack<SelectItem> ->
                c.push(SelectItem(selectedIndex, null))
            }
            return
        }
        // A stored project is reused: failed ones are retried, complete ones are pushed onto the
        // stack, and running ones have their progress shown again. Only a missing project starts a
        // new generation.
        currentPrj?.also { result ->
            // 项目状态处理逻辑：
            // 1. 失败：重试
            // 2. 已完成：记录选中项与结果
            // 3. 正在生成：触发任务更新处理
            when {
                result.isFailed -> {
                    retryFailedPrj(result)
                }

                result.isComplete -> {
                    refresh(uiStateLiveData) { c: HistoryStack<SelectItem> ->
                        c.push(SelectItem(selectedIndex, currentPrj))
                    }
                }

                else -> {
                    // 移除之前的结果页，使用当前索引的进度显示
                    postEvent(UiCommand.Clear)
                    onTaskUpdated(result.id)
                }
            }
        } ?: let {
            startGeneration(context)
        }
    }

    /** 重做：可前进时前进一步 */
    fun onSaveClicked() {
        // Relies on cancelEnabled being observed; a mapped LiveData with no active observer holds
        // no value, and then this check fails.
        if (cancelEnabled.value == true) {
            refresh(uiStateLiveData) { it.next() }
        }
    }

    /** 重试当前失败的项目 */
    fun onRetryClicked() {
        // The same gates as selectItem apply, and a throttled click consumes the retry.
        if (!checkGenerateAllowed()) {
            return
        }

        currentPrj?.also {
            retryFailedPrj(it)
        } ?: let {
            ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
            postEvent(UiCommand.Reset)
        }
    }

    /** 撤销：可后退时后退一步 */
    fun onShareClicked() {
        // Same observation rule as onSaveClicked, this time for submitLiveData.
        if (submitLiveData.value == true) {
            refresh(uiStateLiveData) { it.previous() }
        }
    }

    /** 取消当前任务 */
    fun onCancelClicked() {
        AiEditTracker.instance.trackCancelConfirm(
            styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
            type = AiEditStyles2.getStyleName(currentStyle)
        )
        // Requires a current project; calling this with none throws a NullPointerException.
        val item = currentPrj!!
        cancelTask(item) { onCancelRequested(it) }
    }

    /**
     * Empties the history and leaves the original image as its only entry.
     */
    fun onResetClicked() {
        refresh(uiStateLiveData) {
            it.clear()
            it.push(SelectItem(0, null))
        }
    }

    // ======= 编辑页内 Loading / 命令 =======

    private fun checkGenerateAllowed(): Boolean {
        // 3.1 点击节流
        if (!ClickThrottle.isClickAllowed()) {
            // The gates run in order — throttle, login, ActivityGuard — and the first one that
            // fails stops the checks.
            return false
        }
        // 3.2 登录门禁：未登录 → 弹出登录
        if (!AiStateChecker.isLoggedIn()) {
            // 未登录
            messageBus.effectState.value = Event.LoginEvent(true)
            return false
        }
        // 3.3 实名门禁：未实名 → 弹出实名
        if (ActivityGuard.isSupported()) {
            // When ActivityGuard.isSupported() is true, generation is blocked and a VerifyEvent is
            // posted on cropState.
            messageBus.cropState.value = Event.VerifyEvent(true)
            return false
        }
        return true
    }

    /**
     * 预加载流程（并发执行）：
     * 1. 人脸检测（结果缓存在 historyList）
     * 2. 图片审核（结果缓存在 selectedResult）
     * 3. 预加载 board 资源
     * 全部成功后依次检查人脸、审核与 board 结果，再进入渲染流程
     */
    private fun startGeneration(context: Context) {
        // 无网络提示
        if (!NetworkUtil.isNetworkAvailable()) {
            // Unlike onGenerateClicked, no network stops this flow before the loading view
            // appears.
            ToastUtil.showRes(R.string.plan_setting_network)
            return
        }
        // The three preloads run as async children; each one is wrapped in runCatching, so await
        // returns a Result instead of throwing.
        viewModelScope.launch {
            // 显示Loading等待动画
            postEvent(UiCommand.ShowLoading(true))
            
            // 并发执行预加载
            val historyDeferred = async {
                runCatching {
                    // 使用统一的 historyList 变量作为内存缓存
                    historyList ?: loadAppConfig().also {
                        historyList = it
                    }
                }
            }

            val seBase64Deferred = async {
                runCatching {
                    // 使用统一的 selectedResult 变量作为内存缓存
                    selectedResult ?: prepareModelFile().also {
                        selectedResult = it
                    }
                }
            }

            val boardDeferred = async {
                runCatching {
                    // Not cached, so the board preload runs on every startGeneration.
                    AiBoardChecker.preload(context, "talletor")
                }
            }

            val historyResult = historyDeferred.await()
            val seBase64Result = seBase64Deferred.await()
            val boardResult = boardDeferred.await()

            val isAllResultSuccess =
                historyResult.isSuccess && seBase64Result.isSuccess && boardResult.isSuccess

            if (!isAllResultSuccess) {
                // 有失败的情况
                postEvent(UiCommand.ShowLoading(false))
                ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
                return@launch
            }

            // Only body and selfie styles need a detected face; toon and the original image skip
            // this check.
            val isMaskAvailable = when (currentStyle) {
                is StyleItem.BodyStyleItem, is StyleItem.SelfieStyleItem -> {
                    val array = historyResult.getOrNull()
                    !array.isNullOrEmpty()
                }

                else -> true
            }

            if (!isMaskAvailable) {
                // 未检测到人脸
                postEvent(UiCommand.ShowLoading(false))
                postEvent(UiCommand.Refresh)
                return@launch
            }

            // Only a SucResult whose isSuccess is false ends with Exit; any other LogResult type
            // goes on to the board check.
            if (seBase64Result.getOrNull() is LogResult.SucResult) {
                val sucResult = seBase64Result.getOrNull() as LogResult.SucResult
                if (sucResult.isSuccess == false) {
                    // 有人像单元检测的结果，并且结果为失败(异常)
                    postEvent(UiCommand.ShowLoading(false))
                    postEvent(UiCommand.Exit)
                    return@launch
                }
            }

            // A null board result counts as unavailable.
            val isBoardAvailable = boardResult.getOrNull() ?: false
            if (!isBoardAvailable) {
                postEvent(UiCommand.ShowLoading(false))
                return@launch
            }

            // 预加载完成后进入渲染流程
            saveResultToGallery()
        }
    }

    // ========== 初始化相关方法 ==========

    /**
     * 人脸检测
     */
    private suspend fun loadAppConfig() = withContext(Dispatchers.Default) {
        // Detects at most two faces on the scaled history bitmap on Dispatchers.Default, with no
        // plugins, and its result is cached in historyList.
        FaceDetector2.detectFacesWithPlugins(
            EditHistory.instance.scaledBitmap,
            FaceDetector2.DetectOptions(maxFaceNum = 2, pluginIds = emptyList()),
            autoClose = true
        )
    }

    /**
     * 监听原图变化并同步给渲染器，然后设置一份原图副本
     */
    private fun initStylePrjs() {

        // Collection starts before the copy is published below and lasts as long as
        // viewModelScope. A null emission leaves the renderer's last bitmap in place.
        viewModelScope.launch {
            AiBodyBitmapStore.instance.sourceFlow.collect { bitmap ->
                if (bitmap != null) {
                    stateHolder.setBitmap(bitmap)
                }
            }
        }

        // The copy is mutable (true), unlike the read-only copies made for task creation.
        AiBodyBitmapStore.instance.updateSourceBitmap(
            EditHistory.instance.currentBitmap.copy(Bitmap.Config.ARGB_8888, true)
        )
    }

    /**
     * 原图：将当前选中项推入状态栈
     */
    private fun observeStyleState() {
        // Pushes an entry with no project for the selected index.
        refresh(uiStateLiveData) {
            it.push(SelectItem(selectedIndex))
        }
    }

    // ========== 任务生成相关方法 ==========

    /**
     * 增肌样式：创建项目
     * 成功后隐藏Loading、清除当前显示、缩略图回到当前index，并记录当前项目
     */
    private fun generateBodyStyle(style: StyleItem.BodyStyleItem) {
        // Works on a copy so the task never shares the history bitmap; the mask comes from the
        // earlier saveResultToGallery.
        viewModelScope.launch {
            // 复制当前图片，避免直接操作History中的图片
            val editingBitmap = EditHistory.instance.currentBitmap.copy(Bitmap.Config.ARGB_8888, false)

            val curStyle = style

            // 生成增肌项目
            val curProject = AiBodyTaskManager.createTask(
                title = curStyle.title,
                bitmap = editingBitmap,
                oriBmpBase64 = null,
                styleId = curStyle.paramId,
                maskBitmap = AiBodyBitmapStore.instance.resultBitmap!!
            )

            if (curProject != null) {
                // 项目创建成功后的处理：
                // 1. 隐藏Loading等待动画
                postEvent(UiCommand.ShowLoading(false))
                // 2. 重置当前编辑结果（清除旧显示）
                postEvent(UiCommand.Clear)
                // 3. 触发thumbnail回到对应index位置
                postEvent(UiCommand.ThumbToIndex(selectedIndex))
                // 4. 设置当前项目
                setCurrentPrj(curProject)
                // 5. 将项目保存到prjByIndex映射中
                prjByIndex[selectedIndex] = curProject

            } else {
                // 项目创建失败：提示并重置
                ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
                postEvent(UiCommand.Reset)
            }
        }
    }

    /** 艺术摄影样式：创建项目 */
    private fun generateSelfieStyle(style: StyleItem.SelfieStyleItem) {
        // Success and failure handling match generateBodyStyle.
        viewModelScope.launch {
            // 复制当前图片进行处理
            val cachedBitmap = EditHistory.instance.currentBitmap.copy(Bitmap.Config.ARGB_8888, false)

            // 创建艺术摄影项目
            val curProject =
                SelfieTaskManager.createSelfieProject(cachedBitmap, style.cutoutMode, style.id)

            if (curProject != null) {
                // 项目创建成功后的处理：
                // 1. 隐藏Loading等待动画
                postEvent(UiCommand.ShowLoading(false))
                // 2. 重置当前编辑结果（清除旧显示）
                postEvent(UiCommand.Clear)
                // 3. 触发thumbnail回到对应index位置
                postEvent(UiCommand.ThumbToIndex(selectedIndex))
                // 4. 设置当前项目
                setCurrentPrj(curProject)
                // 5. 将项目保存到prjByIndex映射中
                prjByIndex[selectedIndex] = curProject

            }
            else {
                // 项目创建失败：提示并重置
                ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
                postEvent(UiCommand.Reset)
            }
        }
    }

    /** 漫画样式：创建项目 */
    private fun generateToonStyle(style: StyleItem.ToonStyleItem) {

        viewModelScope.launch {

            // 先复制
            val cachedBitmap = EditHistory.instance.currentBitmap.copy(Bitmap.Config.ARGB_8888, false)

            // 创建漫画项目
            val taskId = ToonManager.instance.createToonProject(cachedBitmap, style.styleId)

            // Creation returns only a task id, so the project is looked up afterwards; a failed
            // lookup takes the failure branch.
            val curProject = ToonManager.instance.findTaskById(taskId)
            if (curProject != null) {
                // 项目创建成功后的处理：
                // 1. 隐藏Loading等待动画
                postEvent(UiCommand.ShowLoading(false))
                // 2. 重置当前编辑结果（清除旧显示）
                postEvent(UiCommand.Clear)
                // 3. 触发thumbnail回到对应index位置
                postEvent(UiCommand.ThumbToIndex(selectedIndex))
                // 4. 设置当前项目
                setCurrentPrj(curProject)
                // 5. 将项目保存到prjByIndex映射中
                prjByIndex[selectedIndex] = curProject

            } else {
                // 项目创建失败：提示并重置
                ToastUtil.showRes(R.string.perfectme_pic_handle_wrong)
                postEvent(UiCommand.Reset)
            }

        }

    }

    /** 根据当前样式类型执行不同的生成逻辑 */
    private fun dispatchStyle() {
        // The original image is pushed onto the history stack and needs no task.
        when (val style = currentStyle) {
            is StyleItem.BodyStyleItem -> {
                generateBodyStyle(style)
            }

            is StyleItem.NoneStyleItem -> {
                // 原图：直接记录选中项
                observeStyleState()
            }

            is StyleItem.ToonStyleItem -> {
                // 漫画生成
                generateToonStyle(style)
            }

            is StyleItem.SelfieStyleItem -> {
                // 艺术摄影生成
                generateSelfieStyle(style)
            }

        }
    }

    /**
     * Same state mapping as updateToonState.
     */
    private fun updateBodyState(prj: AiBodyPrj) {
        when {
            prj.isComplete -> {
                // 任务完成（成功）：处理结果显示
                onPrjComplete(prj)
            }

            prj.isFailed -> {
                // 任务失败：视为“生成失败”
                onPrjFailed(prj, prj.isCensorFailed)
            }

            else -> {
                // 任务进行中：将任务状态映射到 UI 状态
                _stateLiveData.value = when {
                    prj.state < 4 -> ResultState.Started       // Loading
                    prj.state == 4 -> {
                        AiEditTracker.instance.trackConfirmDeduct(
                            styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
                            type = AiEditStyles2.getStyleName(currentStyle)
                        )
                        ResultState.Idle
                    }

                    prj.state == 5 -> ResultState.ShowWaiting(prj.waitingPos)
                    prj.state < 7 -> ResultState.Dismissed
                    prj.state < 9 -> ResultState.Completed
                    else -> ResultState.Cancelled
                }
            }
        }
    }

    // ========== 成功/失败处理相关方法 ==========

    /**
     * 处理项目成功完成的情况
     * @param prj 完成的AI项目
     */
    private fun onPrjComplete(prj: AiPrj) {
        // 任务成功
        AiEditTracker.instance.trackTaskComplete(
            styleLabel = AiEditStyles2.getStyleLabel(currentStyle),
            type = AiEditStyles2.getStyleName(currentStyle)
        )

        // onTaskUpdated only passes the current project, and that project was taken from or stored
        // at selectedIndex, so this entry stays under its own index.
        prjByIndex[selectedIndex] = prj
        // ShowSuccess carries true only for the first success in this ViewModel, because the flag
        // is cleared just below.
        _stateLiveData.value = ResultState.ShowSuccess(prj.id, firstPrjShown)

        // 首次成功只提示一次
        if (firstPrjShown) {
            ToastUtil.showRes(R.string.ai_card_buy_success)
            firstPrjShown = false
        }
        refresh(uiStateLiveData) { it.push(SelectItem(selectedIndex, prj)) }
    }

}
