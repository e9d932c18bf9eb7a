/*
 * Turns one selfie project into what a progress screen shows and handles retrying it. setPrjLive
 * pushes a project into prjLive, and thumbPathLive and stateLive derive from it, firing only when
 * their derived value changes. retry reads the same prjLive value, checks the network and a
 * non-zero failCode, then fetches the card count and reports Dismiss or Retry on the main thread
 * through eventLive.
 */
package com.welnolix.perfectme.ai.selfie.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import app.livedata.Action
import app.livedata.ShowState

import app.util6.NetworkUtil
import app.util6.ToastUtil

import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData

import kotlinx.coroutines.launch

class AiSelfieProcessVM : ViewModel() {
    /**
     * Starts from the manager's placeholder, so the mapped values exist before any setPrjLive
     * call.
     */
    private val prjLive = NonNullLiveData(SelfieTaskManager.placeholder)
    val thumbPathLive = prjLive.map { prj ->
        mapThumbPath(prj)
    }.distinctUntilChanged()
    val stateLive = prjLive.map { prj ->
        mapState(prj)
    }.distinctUntilChanged()

    val eventLive = MutableLiveData<Action>()

    private fun emit(event: Action) {
        eventLive.value = event
    }

    private fun checkNetwork(): Boolean {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showRes(R.string.TR_SOMETHING_WRONG)
            return false
        }
        return true
    }

    /**
     * The checks run in order, so a failed or complete project wins over any state number. For
     * example, state 5 gives Waiting with the queue position, state 6 gives Pending, state 8 gives
     * Cancelled, and 15 or above gives Empty.
     */
    private fun mapState(prj: AiSelfiePrj): ShowState {
        if (prj.isFailed) {
            return ShowState.Fail(prj.isCensorFailed)
        }
        if (prj.isComplete) {
            return ShowState.Success(prj.id)
        }
        if (prj.state < 4) {
            return ShowState.Loading
        }
        if (prj.state == 4) {
            return ShowState.Idle
        }
        if (prj.state == 5) {
            return ShowState.Waiting(prj.waitingPos)
        }
        if (prj.state < 7) {
            return ShowState.Pending
        }
        if (prj.state < 10) {
            return ShowState.Cancelled
        }
        if (prj.state < 15) {
            return ShowState.Hidden
        }
        return ShowState.Empty
    }

    private fun mapThumbPath(prj: AiSelfiePrj): String? {
        return prj.thumbPath
    }

    fun retry() {
        if (!checkNetwork()) {
            return
        }
        val prj = prjLive.value
        // 未失败不可重试
        if (prj.failCode == 0) {
            return
        }
        // prj is taken before the coroutine starts, so a later setPrjLive does not change this
        // decision.
        viewModelScope.launch {
            AiProCardManager.fetchCards {
                // emit writes LiveData.value, which must run on the main thread, so the callback
                // result is posted there.
                postToMainThread {
                    // With a positive card count or state 4 or above, the task is removed and the
                    // screen dismissed. For example, 0 cards and state 2 gives Retry.
                    if (it > 0 || prj.state >= 4) {
                        SelfieTaskManager.removeTask(prj.id)
                        emit(Action.Dismiss)
                    } else {
                        emit(Action.Retry)
                    }
                }
            }

        }
    }

    fun setPrjLive(taskInfo: AiSelfiePrj) {
        prjLive.value = taskInfo
    }
}
