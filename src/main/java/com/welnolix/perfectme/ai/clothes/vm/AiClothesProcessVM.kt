/*
 * Turns a clothes AI project into view state. setTask replaces the project, and thumbPaths and
 * stateInfos derive from it through map and distinctUntilChanged, so observers hear only real
 * changes. retryFailedTask checks the network and skips projects whose failCode is 0. It then
 * fetches cards, and on the main thread either clears the project from ClothesAiManager and posts
 * BrushTool, or posts EraserTool.
 */
package com.welnolix.perfectme.ai.clothes.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.util6.NetworkUtil
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData

class AiClothesProcessVM : ViewModel() {
    /**
     * Seeded with an empty task so the value is never null.
     */
    private val taskData = NonNullLiveData(ClothesAiManager.createEmptyTask())
    val thumbPaths: LiveData<String?> = taskData.map { it.thumbPath }.distinctUntilChanged()
    /**
     * ShowState values are compared with equals, so setting a new project that maps to the same
     * state emits nothing.
     */
    val stateInfos: LiveData<ShowState> = taskData.map { it.toUiState() }.distinctUntilChanged()

    val events = MutableLiveData<ClothesTool>()

    // Maps the task's numeric state to the state shown in the UI
    private fun AiClothesPrj.toUiState(): ShowState {
        // Failure and completion are checked before the numeric state. For example, state 5 gives
        // ShowWaiting, state 6 gives ShowEmpty, state 8 gives ShowDismiss, and 9 or above gives
        // ShowHidden.
        return when {
            this.isFailed -> ShowState.ShowFail(this.isCensorFailed)
            this.isComplete -> ShowState.ShowSuccess(this.id)
            this.state < 4 -> ShowState.ShowLoading
            this.state == 4 -> ShowState.ShowIdle
            this.state == 5 -> ShowState.ShowWaiting(this.waitingPos)
            this.state < 7 -> ShowState.ShowEmpty
            this.state < 9 -> ShowState.ShowDismiss
            else -> ShowState.ShowHidden
        }
    }

    private fun postEvent(event: ClothesTool) {
        events.value = event
    }

    private fun checkNetworkAvailable(): Boolean {
        if (!NetworkUtil.isNetworkAvailable()) {
            // Shows a toast and stops the retry before any card fetch.
            ToastUtil.showRes(R.string.error_no_internet)
            return false
        }
        return true
    }

    fun setTask(taskInfo: AiClothesPrj) {
        taskData.value = taskInfo
    }

    fun retryFailedTask() {
        if (!checkNetworkAvailable()) return
        // Captured before the fetch, so a setTask call during the callback does not change which
        // project is handled.
        val taskInfo = taskData.value
        if (taskInfo.failCode == 0) return
        AiProCardManager.fetchCards { code ->
            postToMainThread {
                // For example, code 0 with state 2 posts EraserTool, while code 0 with state 4
                // takes the removal branch.
                if (code > 0 || taskInfo.state >= 4) {
                    ClothesAiManager.run {
                        // The current directory is set from the project's style before its task is
                        // removed.
                        setCurrentDir(taskInfo.styleID)
                        removeTask(taskInfo.id)
                    }
                    postEvent(ClothesTool.BrushTool)
                } else {
                    postEvent(ClothesTool.EraserTool)
                }
            }
        }
    }
}
