/*
 * Splits one AiProfilePrj, given through setPrj, into LiveData for end time, thumbnail, state and
 * status, each emitting only on change. Reaching the complete state posts a SuccessEvent, and the
 * other methods post cancel or retry events for the current id.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData

class ProcessingActivityVM : ViewModel() {

    // Placeholder project until the real one is set
    private val prj = NonNullLiveData(AiProfilePrj(-1L, "", prjType = -1))

    val eventData = EventLiveData<AiProfileEvent>()

    /**
     * needTimeFrom plus needTime in milliseconds, so 1000 plus 5000 ms gives 6000.
     */
    val endTime = prj.map { it.endTime() }.distinctUntilChanged()
    val thumbPath = prj.map { it.thumbPath() }.distinctUntilChanged()

    val state = prj.map { it.state() }.distinctUntilChanged()
    val status = prj.map { it.status() }.distinctUntilChanged()

    /**
     * init observes this forever, so it works without a UI observer, and distinctUntilChanged
     * posts SuccessEvent once per switch to complete.
     */
    private val finished = state.map { it.isCompleteState() }.distinctUntilChanged()

    init {
        finished.observeForever { goToResultIfNeeded(it) }
    }

    fun navigateToDetail() {
        eventData.value = AiProfileEvent.CancelTaskEvent(prj.value.id)
    }

    fun emitFailEvent() {
        val task = prj.value
        // A failCode of zero means no failure, so no retry event is posted.
        if (task.failCode == 0) {
            return
        }

        eventData.value = AiProfileEvent.RetryEvent(task.id)
    }

    fun setPrj(taskInfo: AiProfilePrj) {
        prj.value = taskInfo
    }

    private fun goToResultIfNeeded(finished: Boolean) {
        if (finished) {
            eventData.value = AiProfileEvent.SuccessEvent(prj.value.id)
        }
    }

    companion object {
        // 2 = failed, 1 = no project type set, 0 = otherwise
        private fun AiProfilePrj.status(): Int {
            return when {
                // Failure is checked first, so a failed project with prjType -1 still gives 2.
                failCode != 0 -> 2
                prjType == -1 -> 1
                else -> 0
            }
        }

        private fun AiProfilePrj.state(): Int {
            return state
        }

        private fun Int.isCompleteState(): Boolean {
            // Only state 10 counts as complete.
            return this == 10
        }

        private fun AiProfilePrj.endTime(): Long {
            return needTimeFrom + needTime.toMillis()
        }

        private fun AiProfilePrj.thumbPath(): String? {
            return thumbPath
        }
    }
}
