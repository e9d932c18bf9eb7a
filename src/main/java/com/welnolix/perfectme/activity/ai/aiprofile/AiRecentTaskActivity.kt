/*
 * Shows the user's recent AI tasks in one tab and one ViewPager2 page per available feature, and
 * lets them delete tasks or reopen them. Task data enters from the global AiEvents sources and is
 * passed to RecentTaskActivityVM. The view model sends the list back through observeTaskList and
 * sends TaskEvent objects through eventData, which drive tab scrolling, refreshes and navigation.
 * The tabs and sections lists are parallel, so onCreate must call setupViews before init and the
 * observers, because every later update indexes into both lists.
 */
package com.welnolix.perfectme.activity.ai.aiprofile

import analytics.events.EventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.queue.TaskScheduler
import app.util6.DebugViewHelper
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aitoon.AiToonProcessActivity
import com.welnolix.perfectme.activity.ai.aitoon.AiToonResultActivity
import com.welnolix.perfectme.activity.ai.body.AiBodyEditResActivity
import com.welnolix.perfectme.activity.ai.body.AiBodyProcessActivity
import com.welnolix.perfectme.activity.ai.clothes.AiClothesEditResActivity
import com.welnolix.perfectme.activity.ai.clothes.AiClothesProcessActivity
import com.welnolix.perfectme.activity.ai.selfie.AiSelfieStyleActivity
import com.welnolix.perfectme.adapter.ai.AiRecentTasksPagerAdapter
import com.welnolix.perfectme.adapter.ai.RecentTaskTabUiItem
import com.welnolix.perfectme.adapter.ai.RecentTaskPagerItem
import com.welnolix.perfectme.adapter.ai.RecentTaskUiItem
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.vm.RecentTaskActivityVM
import com.welnolix.perfectme.ai.aiprofile.vm.TaskEvent
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.clothes.AiClothesManager
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.funcType
import com.welnolix.perfectme.databinding.ActivityAigcRecentTaskBinding
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.plate.adapter.AiTaskTabAdapter
import com.welnolix.video.view.CenterLinearLayoutManager
import kotlinx.coroutines.launch

class AiRecentTaskActivity : BasicsActivity() {

    companion object {
        /**
         * The extra "func_type" is read in selectInitialTab; null or an unknown type selects the
         * last tab. CLEAR_TOP with SINGLE_TOP reuses an instance already in the back stack and
         * finishes the activities above it.
         */
        fun start(context: Context, funcType: String?) {
            val intent = Intent(context, AiRecentTaskActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("func_type", funcType)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Inflated on first access in onCreate's setContentView; NONE is enough because the binding is
     * only touched from UI callbacks.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityAigcRecentTaskBinding.inflate(LayoutInflater.from(this)) }
    private val tabAdapter = AiTaskTabAdapter { onTabClick(it) }
    private val viewModel by viewModels<RecentTaskActivityVM>()
    /**
     * Lazy because building the adapter reads viewModel, which can only be resolved once the
     * activity is attached.
     */
    private val pagerAdapter by lazy { AiRecentTasksPagerAdapter(this, viewModel) }

    /**
     * Index i in sections must match index i in tabs; updateDots and the page callback rely on
     * this, and setupViews builds both in the same order.
     */
    private val sections = ArrayList<RecentTaskPagerItem>()  // ViewPager2 分页项
    private val tabs = mutableListOf<RecentTaskTabUiItem>()        // tab 列表

    /**
     * Kept as fields so the same observer instances are registered on the AiEvents sources in
     * observeTasks.
     */
    private val taskListObserver = Observer<List<AiPrj>> { onTasksChanged(it) }
    private val updateObserver = Observer<Long> { onTaskUpdated(it) }
    private val removeObserver = Observer<Long> { onTaskRemoved(it) }

    /**
     * loadTasks runs before observing, and whatever list the view model then emits rebuilds the
     * pages through replaceTasks.
     */
    private fun init() {
        viewModel.loadTasks()
        viewModel.observeTaskList(this, Observer { replaceTasks(it) })           // 任务变化通知 UI
        viewModel.eventData.observe(this, Observer { onViewModelEvent(it) })                   // 业务事件
        viewModel.selectionMode.observe(this, Observer { onEditModeChanged(it) })        // 编辑态切换
    }

    // 删除按钮点击 → 进入编辑
    private fun onDeleteClick(it: View?) {
        viewModel.enterSelectionMode()
    }

    private fun onSelectAllClick(it: View?) {
        viewModel.resetSelection()
    }

    // 确认删除 → vm 执行删除
    private fun onEditToggleClick(it: View?) {
        viewModel.deleteSelected()
    }

    // 返回按钮点击 → 关闭 Activity
    private fun onBackClick(it: View?) {
        finish()
    }

    /** 无任务或处于编辑态时隐藏删除按钮 */
    private fun updateDeleteIcon() {
        // Needs both taskList and selectionMode to already hold values, or the !! throws; this is
        // why it is only called after init has started observing.
        binding.deleteModeIcon.visibility = if (viewModel.taskList.value!!.isEmpty() || viewModel.selectionMode.value!!) View.INVISIBLE else View.VISIBLE
    }

    private fun onTabClick(it: RecentTaskTabUiItem) {
        onTabSelected(it)
    }

    fun onTabSelected(tab: RecentTaskTabUiItem) {
        viewModel.smoothScrollToTab(tab)
    }

    /**
     * Existing items are re-synced first so their selectMode matches the new mode before the
     * adapter switches its layout.
     */
    private fun onEditModeChanged(selectionMode: Boolean) {
        refreshAllTasks()            // 编辑态切换时刷新状态
        updateDeleteIcon()
        binding.editGroup.visibility = if (selectionMode) View.VISIBLE else View.GONE
        pagerAdapter.setSelectionMode(selectionMode)
    }

    private fun observeTasks() {
        AiEvents.taskList.observe(this, taskListObserver)     // 任务列表变化
        AiEvents.saveTrigger.observe(this, updateObserver)
        AiEvents.deleteEvents.observe(this, removeObserver)
    }

    /**
     * Fills tabs only on the first call, so later calls keep the same items and their selected and
     * dot flags. Order is body, clothes, profile, toon, selfie, and a feature is added only when
     * its availability check passes.
     */
    private fun initTabs(): MutableList<RecentTaskTabUiItem> {
        if (tabs.isEmpty()) {
            if (AiBodyStyleConfig.isAvailable()) {
                tabs.add(RecentTaskTabUiItem("ai_body", getString(R.string.aigc_task_title_body)))
            }
            if (AiClothesManager.isAvailable()) {
                tabs.add(RecentTaskTabUiItem("ai_clothes", getString(R.string.aigc_task_title_clothes)))
            }
            if (AiProfileManager.isAiProfileAvailable()) {
                tabs.add(RecentTaskTabUiItem("ai_profile", getString(R.string.aigc_task_title_avatar)))
            }
            if (AiToonRepository.hasAccess()) {
                tabs.add(RecentTaskTabUiItem("ai_toon", getString(R.string.aigc_task_title_toon)))
            }
            if (AiSelfieRepository.isAiSelfieAvailable()) {
                tabs.add(RecentTaskTabUiItem("ai_selfie", getString(R.string.aigc_task_title_ai_selfie)))
            }
        }
        return tabs
    }

    /** 初始化 tabs，更新红点并标记选中的 tab */
    private fun refreshTabs(tabId: String? = null): MutableList<RecentTaskTabUiItem> {
        initTabs()
        updateDots()
        tabs.forEach {
            it.selectedMode = it.id == tabId
        }
        return tabs
    }

    private fun setupViews() {
        refreshTabs()

        for (tab in tabs) {
            // 加入分页数据
            sections.add(RecentTaskPagerItem(tab.id))
        }

        // tab 显示/隐藏
        binding.rvTab.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE

        binding.rvTab.adapter = tabAdapter
        binding.rvTab.layoutManager = CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val spaceSmall = 20f.toRoundedInt()
        val spaceNormal = 22f.toRoundedInt()
        binding.rvTab.addItemDecoration(HorizontalDecoration(spaceNormal, spaceSmall, spaceSmall))
        // No item animator, so the frequent submitItems calls for dots and selection redraw in
        // place.
        binding.rvTab.itemAnimator = null

        if (tabs.size > 3) {
            // With more than three tabs, three and a half fit across the screen, which shows that
            // the strip scrolls. For example, with fewer tabs, a 1080 screen and spacings of 20
            // and 22, three tabs get (1080 − 40 − 44) / 3 = 332 each. maxOf avoids dividing by
            // zero when no tab is available.
            tabAdapter.setItemWidth(((DebugViewHelper.getScreenWidth() - spaceSmall - spaceNormal * 2) / 3.5f).toInt())
        } else {
            val itemWidth = (DebugViewHelper.getScreenWidth() - spaceSmall * 2 - spaceNormal * (tabs.size - 1)) / maxOf(tabs.size, 1)
            tabAdapter.setItemWidth(itemWidth)
        }

        tabAdapter.submitItems(tabs)

        // Attached with empty sections; the pages fill once replaceTasks runs.
        binding.viewPager.adapter = pagerAdapter
    }

    private fun setupListeners() {
        binding.deleteModeIcon.setOnClickListener(::onDeleteClick)
        binding.titleText.setOnClickListener(::onSelectAllClick)
        binding.emptyText.setOnClickListener(::onEditToggleClick)
        binding.backButton.setOnClickListener(::onBackClick)
        // A swipe reports the new page to the view model just as a tab tap does. The tab highlight
        // and centering happen in scrollToTab when a ChangeTabEvent arrives.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.smoothScrollToTab(tabs[position])
            }
        })
    }

    override fun onResume() {
        super.onResume()

        TaskScheduler.cancelAll()
        TaskScheduler.restoreDeferred()
    }

    /** 刷新指定任务的状态 */
    private fun refreshTask(taskId: Long) {
        for (section in sections) {
            val section = section.list.firstOrNull { it.getId() == taskId }
            if (section == null) {
                continue
            }
            val tasks = viewModel.findTask(taskId)
            if (tasks == null) {
                return
            }
            section.selectMode = viewModel.selectionStateOf(taskId)
            section.updateFrom(tasks)
            submitSections()
            updateDots()
        }
    }

    private fun openProcessPage(taskId: Long, funcType: String) {

        // Scheduled work is cancelled before leaving for a process page; onResume cancels and
        // restores it when the user comes back.
        TaskScheduler.cancelAll()

        when (funcType) {
            "ai_body" -> {
                AiBodyProcessActivity.start(this, taskId)
            }

            "ai_toon" -> {
                AiToonProcessActivity.start(this, taskId, 1)
            }

            "ai_profile" -> {
                AiProfileProcessActivity.start(this, taskId, 1)
            }

            "ai_clothes" -> {
                AiClothesProcessActivity.start(this, taskId)
            }

            "ai_selfie" -> {
                // The overlay appears only after a delay, so a fast startForStyle shows no
                // flicker. It is hidden once the coroutine's call returns.
                val loadingDialog = LottieLoadingOverlay(this)
                loadingDialog.showDelayed()
                lifecycleScope.launch {
                    AiSelfieStyleActivity.startForStyle(this@AiRecentTaskActivity, taskId)
                    loadingDialog.hide()
                }
            }
        }
    }

    /**
     * Process pages and result pages differ for every type except ai_selfie, which opens the same
     * style page in both cases. Unknown types do nothing.
     */
    private fun openResultPage(taskId: Long, funcType: String) { // 浏览任务

        when (funcType) {
            "ai_body" -> {
                AiBodyEditResActivity.start(this, taskId)
            }

            "ai_toon" -> {
                AiToonResultActivity.start(this, taskId)
            }

            "ai_profile" -> {
                AiProfileResultActivity.start(this, taskId)
            }

            "ai_clothes" -> {
                AiClothesEditResActivity.start(this, taskId)
            }

            "ai_selfie" -> {
                val loadingDialog = LottieLoadingOverlay(this)
                loadingDialog.showDelayed()
                lifecycleScope.launch {
                    AiSelfieStyleActivity.startForStyle(this@AiRecentTaskActivity, taskId)
                    loadingDialog.hide()
                }

            }

            else -> {
            }
        }
    }

    /**
     * setupViews fills tabs and sections before init, so list emissions and events always have
     * pages to write into.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupViews()
        init()
        setupListeners()
        observeTasks()

        selectInitialTab()

    }

    /**
     * Does nothing when no feature is available. Analytics are logged only when an explicit type
     * was passed, and ai_clothes logs nothing.
     */
    private fun selectInitialTab() {
        if (tabs.isNotEmpty()) {
            val funcType = intent.getStringExtra("func_type")
            val selectTab = tabs.firstOrNull { it.id == funcType } ?: tabs.last()
            viewModel.scrollToTab(selectTab)

            if (funcType == null) {
                return
            }
            when (funcType) {
                "ai_toon" -> {
                    EventLogger.logEventPair("save_page", "AI漫画_历史任务_点击查看")
                }

                "ai_profile" -> {
                    EventLogger.logEventPair("save_page", "AI写真_历史任务_点击查看")
                }

                "ai_body" -> {
                    EventLogger.logEventPair("save_page", "AI增肌_历史任务_点击查看")
                }

                "ai_selfie" -> {
                    AiSelfieTracker.trackEvent("历史任务_点击查看")
                }
            }
        }
    }

    /**
     * Items whose task the view model lacks are skipped rather than aborting the loop. The adapter
     * and dots are submitted once at the end.
     */
    private fun refreshAllTasks() {
        for (section in sections) {
            section.list.forEach {
                val tasks = viewModel.findTask(it.getId())
                if (tasks == null) {
                    return@forEach
                }
                it.selectMode = viewModel.selectionStateOf(it.getId())
                it.updateFrom(tasks)
            }
        }
        submitSections()
        updateDots()
    }

    /** 用新的任务列表重建各分页 */
    private fun replaceTasks(tasks: List<AiPrj>) {
        sections.forEach { value -> value.list.clear() }
        tasks.forEach { task ->
            addTaskToSection(task)
        }
        updateDeleteIcon()
        submitSections()
        updateDots()
    }

    /** 按功能类型分类，加入对应 section */
    private fun addTaskToSection(task: AiPrj) {
        val funcType = task.funcType
        if (funcType.isNotEmpty()) {
            val section = sections.firstOrNull { it.funcType == funcType }
            section?.list?.add(RecentTaskUiItem(task))
        }
    }

    /** 更新每个功能 tab 的红点状态 */
    private fun updateDots() {
        // A tab gets a dot when any task on its page has shouldShowDot set. Tasks unknown to the
        // view model count as having no dot.
        sections.forEachIndexed { index, section ->
            tabs[index].showDot = section.list.any { viewModel.findTask(it.getId())?.shouldShowDot == true }
        }
        tabAdapter.submitItems(tabs)
    }

    private fun submitSections() {
        pagerAdapter.submitList(sections)
    }

    /**
     * Marks the chosen tab, moves the pager, and centers the tab in the strip, so the strip and
     * the pager stay in step.
     */
    private fun scrollToTab(tabId: String, smooth: Boolean) {
        val index = tabs.indexOfFirst { it.id == tabId }
        refreshTabs(tabId)
        tabAdapter.submitItems(tabs)
        binding.viewPager.setCurrentItem(index, smooth)
        RecyclerViewUtils.scrollToCenter(binding.rvTab, index)
    }

    /**
     * Null or unrecognised events are ignored.
     */
    private fun onViewModelEvent(it: TaskEvent?) {
        when (it) {
            is TaskEvent.ChangeTabEvent -> scrollToTab(it.tabId, it.smooth)
            is TaskEvent.ResetEvent -> refreshAllTasks()
            is TaskEvent.ToDetailEvent -> openResultPage(it.id, it.funcType)
            is TaskEvent.ToProcessEvent -> openProcessPage(it.id, it.funcType)
            is TaskEvent.StateChangeEvent -> refreshTask(it.id)
            else -> {

            }
        }
    }

    /**
     * The global list is only handed to the view model; pages are redrawn from what the view model
     * emits back.
     */
    private fun onTasksChanged(it: List<AiPrj>) {
        viewModel.setTaskList(it)
    }

    /**
     * Saves and deletes both re-sync a single task by id; for a removed task refreshTask finds no
     * view model copy and leaves the pages as they are.
     */
    private fun onTaskUpdated(it: Long) {
        refreshTask(it)
    }

    private fun onTaskRemoved(it: Long) {
        refreshTask(it)
    }
}
