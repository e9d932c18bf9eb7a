package com.welnolix.perfectme.ai.aifunc.vm

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ai.state.UiEvent
import app.ai.state.UiState
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.aifunc.AiFuncTabs
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.bean.ai.func.AiFuncTab
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.mvvm.data.EventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AiFuncActivity 的 ViewModel。
 *
 * 此 ViewModel 管理以下内容：
 * - 存储当前活动的状态（UiState）。
 * - 处理用户事件（UiEvent）。
 */
class AiFuncActivityVM : ViewModel() {

    /**
     * 当前激活的标签页 (TAB)。
     */
    private var currentTab: AiFuncTab? = null

    /**
     * 初始化参数。
     * 接收从 Intent 传入的初始功能参数。
     */
    private var initParams: Array<String>? = null

    /* 暴露给外部的状态与事件 LiveData */

    /**
     * 状态 LiveData。
     * UI 层通过观察 stateLiveData 来更新界面状态。
     */
    val stateLiveData = MutableLiveData<UiState>()

    /**
     * 事件 LiveData。
     * UI 层通过观察 eventLiveData 来响应事件。
     */
    val eventLiveData = EventLiveData<UiEvent>()

    /* 内部状态对象 */

    /**
     * 任务数状态对象。
     * 用于管理当前任务数量的状态。
     */
    private val taskCountState = UiState.TaskCountState()

    /**
     * 页面状态对象。
     * 用于管理标签页和页面数据的状态。
     */
    private val pageState = UiState.PageState()

    /**
     * 发送事件。
     * 用于触发 UI 层的事件响应。
     *
     * @param event 要发送的事件。
     */
    private fun sendEvent(event: UiEvent) {
        // Assigning value must happen on the main thread. Every caller that sends an event is
        // bound by this.
        eventLiveData.value = event
    }

    /**
     * 设置状态。
     * 用于更新当前的 UI 状态。
     *
     * @param state 要设置的状态。
     */
    private fun setState(state: UiState) {
        stateLiveData.value = state
    }

    /**
     * 更新状态。
     * 更新某一类型的状态，并触发状态的重新设置。
     *
     * @param state 目标状态对象。
     * @param updater 更新逻辑。
     */
    private fun <T : UiState> updateState(state: T, updater: T.() -> Unit) {
        // The same state instance is changed in place and then set again, so observers get one
        // shared object on every update.
        state.apply(updater)
        setState(state)
    }

    /**
     * 观察器：当第一个事件被触发时的处理逻辑。
     *
     * @param id 传入的参数。
     */
    private fun onFirstEvent(id: Long?) {
        updateDotCount()
    }

    /**
     * 观察器：当第二个事件被触发时的处理逻辑。
     *
     * @param id 传入的参数。
     */
    private fun onSecondEvent(id: Long?) {
        updateDotCount()
    }

    /**
     * 处理传入的初始化参数。
     * 如果有初始化参数，将通过事件发送给 UI 层。
     *
     * @param params 传入的初始化参数。
     */
    private fun processInitParams(params: Array<String>?) {
        if (!params.isNullOrEmpty()) {
            sendEvent(UiEvent.ParamsEvent(params))
        }
    }

    /**
     * 选择一个标签页。
     * 通过事件通知 UI 层切换标签页（是否需要平滑滚动）。
     *
     * @param tab 选中的标签页。
     * @param smoothScroll 是否需要平滑滚动。
     */
    private fun selectTab(tab: AiFuncTab?, smoothScroll: Boolean) {
        // Nothing is sent for a null tab or for the tab already held in currentTab.
        if (currentTab != tab && tab != null) {
            sendEvent(UiEvent.ChangeTabEvent(tab, smoothScroll))
        }
    }

    /**
     * 检查用户是否已登录。
     * @return 是否已登录。
     */
    private fun isUserLoggedIn(): Boolean {
        return AiStateChecker.isLoggedIn
    }

    /**
     * 检查功能是否被锁定。
     * @return 是否锁定。
     */
    private fun isFunctionLocked(): Boolean {
        return !AiStateChecker.isEnabled
    }

    /**
     * 加载功能标签页数据。
     * 通过协程异步加载标签页数据并更新到页面状态中。
     */
    private fun loadFuncTabs() {
        viewModelScope.launch {
            // The tab list is read on the IO dispatcher. The results are applied on the main
            // dispatcher because updateState and sendEvent assign LiveData values.
            val loadedTabs = withContext(Dispatchers.IO) {
                AiFuncTabs.getTabs()
            }
            withContext(Dispatchers.Main.immediate) {
                updateState(pageState) { tabs.clear(); tabs.addAll(loadedTabs) }
                // The params event goes out only after the tab list is in pageState, so its
                // handler runs with the tabs already set.
                processInitParams(initParams)
            }
        }
    }
    // === 以下为外部调用的公共方法 ===

    /**
     * 选择指定位置的标签页。
     * @param index 标签页的索引。
     */
    fun selectTabAt(index: Int) {
        // The index must lie within the current tabList, or the lookup throws.
        val tab = pageState.tabs[index]
        selectTab(tab, true)
    }

    /**
     * 选择指定标签页（平滑滚动）。
     * @param tab 需要选择的标签页。
     */
    fun selectTabSmooth(tab: AiFuncTab) {
        selectTab(tab, true)
    }

    fun verifyEvent(tag:String?=null){
        sendEvent(UiEvent.VerifyEvent(tag))
    }

    /**
     * 目前未实现具体逻辑。
     */
    fun reset() {

    }

    /**
     * 发送加载显示状态事件。
     */
    fun setLoading(loadingVisible: Boolean) {
        sendEvent(UiEvent.ShowLoadingEvent(loadingVisible))
    }

    /**
     * 更新@dot的数量
     */
    fun updateDotCount() {
        var count = 0
        for (item in AiTaskStore.getTasks()) {
            // Hair projects never add to the dot count. For example, three tasks with
            // shouldShowDot, one of them an AiHairPrj, give a count of 2.
            if (item.shouldShowDot && item !is AiHairPrj) {
                count++
            }
        }
        updateState(taskCountState) { taskCount = count }
    }

    /**
     * 检查用户权限和功能状态。
     * @return 是否允许继续操作。
     */
    fun checkPrivilege(tag: String): Boolean {
        // Login is checked before the lock, so a logged-out user gets only a LoginEvent even if
        // the function is also locked. Both failures return false, and the caller must not go on.
        return when {
            !isUserLoggedIn() -> {
                loginEvent(tag)
                false
            }
            isFunctionLocked() -> {
                verifyEvent(tag)
                false
            }
            else -> true
        }
    }

    /**
     * 从 Intent 初始化参数。
     * @param intent 传入的 Intent。
     */
    fun initWithIntent(intent: Intent) {
        // A missing "initFuncParam" extra gives null. processInitParams sends nothing for null or
        // an empty array.
        initParams = intent.getStringArrayExtra("initFuncParam")
        // 更新任务dot数量显示
        updateDotCount()
        // The dot count is set at once. The tabs arrive later from the coroutine.
        loadFuncTabs()
    }

    /**
     * 观察模型改变事件。
     * @param context 生命周期所有者。
     */
    fun observerModelChanges(context: LifecycleOwner) {
        val aiEvents = AiEvents
        // Both observers are bound to the owner's lifecycle. Each one ignores the id and recounts
        // all dots.
        aiEvents.idChanges.observe(context, Observer<Long> { onFirstEvent(it) })
        aiEvents.deleteEvents.observe(context, Observer<Long> { onSecondEvent(it) })
    }

    /**
     * 页面返回时的处理逻辑。
     */
    fun onBack() {
        emitBackEvent()
    }

    /** 发送返回事件。 */
    fun emitBackEvent() {
        sendEvent(UiEvent.ReloadEvent)
    }

    /** 发送关闭事件。 */
    fun emitCloseEvent() {
        sendEvent(UiEvent.ExitEvent)
    }

    /** 发送登录事件。 */
    fun loginEvent(tag: String?=null) {
        sendEvent(UiEvent.LoginEvent(tag))
    }

    fun logProfileGoogleSuccess() {
        AiProfileLogger.logGoogleLoginSuccess()
    }

    /** 更新参数。 */
    fun updateParams(intent: Intent?) {
        // A null intent keeps the earlier initParams.
        intent ?: return
        // The stored params are replaced, even by null, and sent again only when non-empty.
        initParams = intent.getStringArrayExtra("initFuncParam")
        processInitParams(initParams)
    }

    companion object
}
