/*
 * Holds the recent-task list and a selection mode, and turns user actions into TaskEvent posts.
 * Outside selection mode a click opens a task, going to detail if it is complete and to processing
 * if not. Inside selection mode a click toggles the id in selectedIds and posts a
 * StateChangeEvent. Tasks are looked up by id in taskList, so clicks on ids missing from it do
 * nothing. Deleting hands the selected tasks to AiTaskStore.onExit in a coroutine and leaves
 * selection mode.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.adapter.ai.RecentTaskTabUiItem
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.funcType
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import kotlinx.coroutines.launch

class RecentTaskActivityVM : ViewModel() {

    private fun postStateChange(id: Long) {
        eventData.value = TaskEvent.StateChangeEvent(id)
    }

    /**
     * Removing an id always works, but an id is added only if its task is in taskList and not
     * loading. Either change posts a StateChangeEvent for that id.
     */
    private fun toggleSelection(id: Long) {
        if (id in selectedIds) {
            selectedIds -= id
            postStateChange(id)
        } else {
            val task = findTask(id) ?: return
            if (task.isLoading) {
                return
            }

            selectedIds += id
            postStateChange(id)
        }
    }

    private fun postToDetail(id: Long, funcType: String) {
        eventData.value = TaskEvent.ToDetailEvent(id, funcType)
    }

    private fun postToProcess(id: Long, funcType: String) {
        eventData.value = TaskEvent.ToProcessEvent(id, funcType)
    }

    private fun openTask(id: Long) {
        val task = findTask(id) ?: return

        if (task.isComplete) {
            postToDetail(task.id, task.funcType)
        } else {
            postToProcess(task.id, task.funcType)
        }
    }

    val taskList = NonNullLiveData(emptyList<AiPrj>())
    val eventData = EventLiveData<TaskEvent>()

    val selectionMode = NonNullLiveData(false)

    /**
     * This is a list, but toggleSelection adds an id only when it is absent, so it holds no
     * duplicates.
     */
    private val selectedIds = mutableListOf<Long>()

    fun resetSelection() {
        selectionMode.value = false
        selectedIds.clear()
        eventData.value = TaskEvent.ResetEvent
    }

    fun smoothScrollToTab(item: RecentTaskTabUiItem) {
        // Smooth scrolling is used here, while scrollToTab posts the same event with smooth set to
        // false.
        eventData.value = TaskEvent.ChangeTabEvent(item.id, true)
    }

    fun enterSelectionMode() {
        if (selectionMode.value) {
            return
        }

        selectionMode.value = true
    }

    fun deleteSelected() {
        if (selectedIds.isEmpty()) {
            return
        }

        // Ids whose task is no longer in taskList are dropped here.
        val targets = selectedIds.mapNotNull { findTask(it) }
        // Because it runs in viewModelScope, the store call is cancelled if the ViewModel is
        // cleared.
        viewModelScope.launch {
            AiTaskStore.onExit(targets)
        }

        selectionMode.value = false
    }

    fun findTask(id: Long) = taskList.value.find { id == it.id }

    fun loadTasks() {
        taskList.value = AiTaskStore.getTasks()
    }

    fun scrollToTab(item: RecentTaskTabUiItem) {
        eventData.value = TaskEvent.ChangeTabEvent(item.id, false)
    }

    // 0 = no checkbox, 1 = unchecked, 2 = checked
    fun selectionStateOf(id: Long): Int {
        return when {
            !selectionMode.value -> 0
            // A task missing from taskList gives null, which is not false, so like a loading task
            // it shows no checkbox.
            findTask(id)?.isLoading != false -> 0
            id in selectedIds -> 2
            else -> 1
        }
    }

    fun observeTaskList(lo: LifecycleOwner, observer: Observer<List<AiPrj>>) {
        taskList.observe(lo, observer)
    }

    fun onTaskClick(id: Long) {
        if (selectionMode.value) {
            toggleSelection(id)
        } else {
            openTask(id)
        }
    }

    fun setTaskList(list: List<AiPrj>) {
        taskList.value = list
    }
}
