/*
 * Turns one AI body project into view state for the processing screen. The project is kept in
 * prjLive; status and thumbState are derived from it and emit only when the thumbnail path or the
 * mapped show state actually changes. retry checks the network and, for a failed project, fetches
 * the card count. On a worker thread it then posts a stop event, or clears the old task and posts
 * a start event.
 */
package com.welnolix.perfectme.ai.body.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import app.util6.NetworkUtil
import app.util6.ToastUtil

class AiBodyProcessVM : ViewModel() {

    private val prjLive = NonNullLiveData(AiBodyTaskManager.createEmptyPrj())
    private val thumbPathLive = prjLive.map { it.thumbPath }.distinctUntilChanged()
    /**
     * distinctUntilChanged compares ShowState values, so a new project that maps to the same state
     * does not emit again.
     */
    private val stateLive = prjLive.map { it.toShowState() }.distinctUntilChanged()
    private val eventData = MutableLiveData<MaskEvent>()
    val taskEvent: MutableLiveData<MaskEvent>
        get() = eventData
    val thumbState: LiveData<ShowState>
        get() = stateLive
    val status: LiveData<String?>
        get() = thumbPathLive

    private fun postTaskEvent(event: MaskEvent) {
        // postValue lets handleCount run on a worker thread. If several posts land before the main
        // thread runs, only the last one is delivered.
        eventData.postValue(event)
    }

    private fun AiBodyPrj.toShowState(): ShowState {
        // Branch order matters: failure and completion win over any state number, and the model
        // branch comes before the checks for 4 and 5. So a project with model info in state 5
        // shows fake progress rather than its waiting position. Progress is capped at 50, so 80
        // shows as 50.
        return when {
            this.isFailed -> ShowState.ShowFail(this.isCensorFailed)
            this.isComplete -> ShowState.ShowSuccess(this.id)
            this.state < 4 -> ShowState.ShowLoading
            this.modelInfo != null && this.state < 7 -> ShowState.ShowModelFakeProcess(
                this.modelResDownloadProgress.coerceAtMost(50)
            )

            this.state == 4 -> ShowState.ShowHidden
            this.state == 5 -> ShowState.ShowWaiting(waitingPos)
            this.state < 7 -> ShowState.ShowStart
            this.state < 9 -> ShowState.ShowCancel
            else -> ShowState.ShowEmpty
        }
    }

    fun setTaskInfo(taskInfo: AiBodyPrj) {
        prjLive.value = taskInfo
    }

    private fun handleCount(count: Int, prj: AiBodyPrj) {
        // A stop needs both no count left and a state below 4, so a project at state 4 or higher
        // restarts even with a count of zero.
        if (count <= 0 && prj.state < 4) {
            //次数用完
            postTaskEvent(MaskEvent.MaskEventStop)
        } else {
            // The base dir is set from the project's style before the old task is removed and the
            // start event is posted.
            AiBodyTaskManager.setBaseDir(prj.styleID)
            AiBodyTaskManager.removeTask(prj.id)
            postTaskEvent(MaskEvent.MaskEventStart)
        }
    }

    private fun checkNetwork(): Boolean {
        if (!NetworkUtil.isNetworkAvailable()) {
            (ToastUtil.showRes(R.string.ai_network_error_hint))
            return false
        }
        return true
    }

    fun retry() {
        if (checkNetwork()) {
            val pj = prjLive.value
            // Only a project with a non-zero fail code is retried; any other project is ignored
            // without a message.
            if (pj.failCode != 0) {
                AiProCardManager.fetchCards {
                    val count = it
                    // pj is captured before the fetch, so a project set in the meantime is not the
                    // one handled.
                    postToWorkerThread {
                        handleCount(count, pj)
                    }
                }
            }
        }
    }
}
