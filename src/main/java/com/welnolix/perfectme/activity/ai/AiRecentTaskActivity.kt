/*
 * Shows the user's recent AI tasks in a two-column grid and lets them select tasks for deletion.
 * Project lists from AiProjectRepository are handed to RecentTaskActivityVM through setTaskList,
 * and the ViewModel's task list LiveData drives showTasks. showTasks rebuilds the shared items
 * list and submits it to the adapter. Timer ticks and deletion events from the repository each
 * carry a task ID and rebind only that item through refreshTask, while select-mode changes rebind
 * every item. ViewModel events also open the result or processing screen for a task.
 */
package com.welnolix.perfectme.activity.ai

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.ai.AiRecentTasksAdapter
import com.welnolix.perfectme.adapter.ai.RecentTaskItem
import com.welnolix.perfectme.aiprofile.vm.RecentTaskActivityVM
import com.welnolix.perfectme.aiprofile.vm.RepoEvent
import com.welnolix.perfectme.aiprofile.vm.TaskEvent
import com.welnolix.perfectme.bean.ai.AiPrj
import com.welnolix.perfectme.databinding.ActivityAigcRecentTaskBinding
import com.welnolix.perfectme.manager.AiAnalytics
import com.welnolix.perfectme.manager.AiProjectRepository
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.activity.BasicsActivity

class AiRecentTaskActivity : BasicsActivity() {

    /**
     * Created on first access, which is onCreate's setContentView call; LazyThreadSafetyMode.NONE
     * skips synchronization.
     */
    private val binding: ActivityAigcRecentTaskBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityAigcRecentTaskBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Built at construction with the activity as context; the item callback passes the tapped task
     * ID to deleteTask, which forwards it to the ViewModel's onItemClick.
     */
    private val adapter = AiRecentTasksAdapter(this) { taskId ->
        deleteTask(taskId)
    }

    private val viewModel by ViewModelLazy(
        RecentTaskActivityVM::class,
        { this.viewModelStore },
        { this.defaultViewModelProviderFactory }
    )

    /**
     * The layout is set before init, initView and observeData run. LiveData observers registered
     * here receive values only once the activity is started, so the list is fully set up before
     * any data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
        initView()
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground: flushes AiAnalytics first, then calls resume.
        AiAnalytics.apply {
            flush()
            resume()
        }
    }

    /**
     * Backing list for the adapter, rebuilt only by showTasks; refreshTask and refreshItems update
     * its entries in place and resubmit it, and the span lookup reads its size.
     */
    private val items = mutableListOf<RecentTaskItem>()
    /**
     * @ValueName 所有任务 projects
     */
    private val projectsObserver = Observer<List<AiPrj>> { onProjectsLoaded(it) }

    /**
     * @ValueName 接收 TaskId，根据 TaskId 刷新列表指定的某一个 Item，而不是刷新整个列表
     */
    private val timeObserver = Observer<Long> { onTaskTimeChanged(it) }


    /**
     * A deletion event is handled like a timer tick: only the item with that task ID is rebound.
     */
    private val taskEventObserver = Observer<RepoEvent.ItemDeleted> { dispatchTaskEvent(it) }

    /**
     * 观察数据变化
     */
    private fun observeData() {
        // All three repository LiveData are bound to this activity's lifecycle, so their observers
        // are removed when it is destroyed.
        AiProjectRepository.apply {
            projectsLD.observe(this@AiRecentTaskActivity, projectsObserver)
            taskTimeLD.observe(this@AiRecentTaskActivity, timeObserver)
            taskEventLD.observe(this@AiRecentTaskActivity,taskEventObserver)

        }
    }

    /**
     * 设置视图
     */
    private fun initView() {
        binding.apply {
            // 删除图标
            deleteModeIcon.setOnClickListener { onDeleteIconClick(it) }
            selectAllBtn.setOnClickListener { onSelectAllClick(it) }
            cancelBtn.setOnClickListener { onCancelSelectClick(it) }
            // 返回按钮
            backBtn.setOnClickListener { onBackClick(it) }
        }

        // 创建 GridLayoutManager，设置 2 列
        val layoutManager = GridLayoutManager(this, 2).apply {
            // 设置最后一项占满两列
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A position equal to items.size, one past the last task, spans both columns; with
                // 4 tasks, positions 0 to 3 take one column each and position 4 takes two.
                override fun getSpanSize(position: Int): Int {
                    // 底部的item
                    return if (position == items.size) 2 else 1
                }
            }
        }
        // 设置 RecyclerView 的布局管理器
        binding.rec.layoutManager = layoutManager
        // 设置适配器
        binding.rec.adapter = adapter

        // 添加分隔线
        binding.rec.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The left column gets 20dp outside and 7dp inside, the right column the mirror
                // image, so columns are 14dp apart with 20dp screen margins and 20dp above each
                // item.
                super.getItemOffsets(outRect, view, parent, state)
                val layoutParams = view.layoutParams
                if (layoutParams !is GridLayoutManager.LayoutParams) {
                    return
                }
                val spanIndex = layoutParams.spanIndex
                if (spanIndex == 0) {
                    outRect.left = ScreenUtil.dpToPx(20)
                    outRect.right = ScreenUtil.dpToPx(7)
                } else {
                    outRect.left = ScreenUtil.dpToPx(7)
                    outRect.right = ScreenUtil.dpToPx(20)
                }
                outRect.top = ScreenUtil.dpToPx(20)
            }
        })

        // 关闭刷新动画
        (binding.rec.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
    }

    /**
     * 删除图标点击
     */
    private fun onDeleteIconClick(view: View) {
        // Switching select mode on is picked up by the selectModeLD observer in init.
        viewModel.enterSelectMode()
    }

    private fun onSelectAllClick(view: View) {
        // Leaves select mode in the ViewModel; the selectModeLD observer then hides the edit
        // group.
        viewModel.exitSelectMode()
    }

    private fun onCancelSelectClick(view: View) {
        // Asks the ViewModel to delete the selected tasks.
        viewModel.deleteSelected()
    }

    /**
     * 返回按钮点击
     */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun deleteTask(taskId: Long) {
        viewModel.onItemClick(taskId)
    }

    /**
     * 更新删除图标
     */
    private fun updateDeleteIcon() {
        //如果没有任务或处于选择模式，则隐藏删除图标
        binding.deleteModeIcon.isInvisible = viewModel.getTaskList().value!!.isEmpty() || viewModel.selectModeLD.value!!
    }

    /**
     * 任务事件
     * @ClassName  ItemDeleted TaskId Bean
     */
    private fun dispatchTaskEvent(taskDeletedMsg: RepoEvent.ItemDeleted) {
        refreshTask(taskDeletedMsg.taskId)
    }

    /**
     * 观察中的任务数据有变化的时候
     * @ClassName projects 任务数据
     */
    private fun onProjectsLoaded(projects: List<AiPrj>) {
        // The list comes back through observeTaskList in init and reaches showTasks from there.
        viewModel.setTaskList(projects)
    }

    /**
     * 任务内的时间有更新
     */
    private fun onTaskTimeChanged(taskId: Long) {
        refreshTask(taskId)
    }

    /**
     * 刷新列表Items中的所有任务
     */
    private fun refreshItems() {
        // Tasks the ViewModel can no longer find are skipped and keep their previous binding.
        items.forEach { item ->
            val aiPrj = viewModel.findTask(item.id) ?: return@forEach
            item.setSelectState(viewModel.getItemSelectState(item.id))
            item.bindProject(aiPrj)
        }
        adapter.submitList(items)
    }

    private fun showTasks(tasks: List<AiPrj>) {
        binding.apply {
            // An empty list hides the grid and shows noHint instead.
            if (tasks.isEmpty()) {
                rec.isVisible = false
                noHint.isVisible = true
            } else {
                rec.isVisible = true
                noHint.isVisible = false
            }
        }

        //更新删除图标的可见性
        updateDeleteIcon()

        // Every item is replaced by a new one built from its task; no select state is set on the
        // new items here.
        items.clear()
        tasks.forEach { task ->
            items += RecentTaskItem(task)
        }
        adapter.submitList(items)
    }

    private fun refreshTask(taskId: Long) {
        // Returns without changes when the ID is not in items or the ViewModel has no task with
        // that ID.
        val item = items.firstOrNull { taskId == it.id } ?: return
        val aiPrj = viewModel.findTask(taskId) ?: return
        item.setSelectState(viewModel.getItemSelectState(taskId))
        item.bindProject(aiPrj)
        adapter.submitList(items)
    }

    private fun init() {

        // Requests fresh tasks before the observers below are attached.
        viewModel.refreshTasks()

        // 监听 ViewModel 的 projects 数据
        viewModel.observeTaskList(this) { showTasks(it) }

        // 监听事件
        viewModel.events.observe(this) { event ->
            when (event) {
                // 监听变化事件，刷新指定的某一个 item，而不是刷新整个列表
                is TaskEvent.SelectionChanged -> refreshTask(event.taskId)
                is TaskEvent.TaskCompleted -> AiProfileResultActivity.start(this@AiRecentTaskActivity, event.taskId)
                // 监听取消选择事件,刷新全部列表 Items
                TaskEvent.SelectionCleared -> refreshItems()
                is TaskEvent.TaskLoading ->{
                    // Analytics are flushed before the processing screen opens.
                    AiAnalytics.flush()
                    AiProfileProcessActivity.start(this@AiRecentTaskActivity, event.taskId, 1)

                }


            }
        }

        //观察选择模式
        viewModel.selectModeLD.observe(this){
            // Toggling select mode rebinds every item so each shows or hides its selection state.
            // It then updates the delete icon, the edit group and the adapter's mode.
            refreshItems()
            //更新删除图标
            updateDeleteIcon()
            //选择模式开关
            binding.editGroup.isVisible = it
            //更新显示 adapter
            adapter.setSelectMode(it)
        }

    }


}
