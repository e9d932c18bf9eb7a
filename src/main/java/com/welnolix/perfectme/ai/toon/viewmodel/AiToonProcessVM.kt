/*
 * Turns the current toon project into a thumbnail path and a status for the processing screen, and
 * handles a retry after a failed run. The project is held in one LiveData. The thumbnail and
 * status are derived from it and only notify when the derived value changes. A retry fetches a
 * card result off the caller, hops to the main thread, then decides whether to remove the task and
 * which outcome event to publish.
 */
package com.welnolix.perfectme.ai.toon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import app.state.Outcome
import app.state.ToastState
import app.util6.NetworkUtil
import app.util6.ToastUtil

import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData

import kotlinx.coroutines.launch

class AiToonProcessVM : ViewModel() {

    /**
     * Starts from an empty project so the derived streams always have a value before setProject is
     * called.
     */
    private val project = NonNullLiveData(ToonManager.createEmptyProject())
    val thumbPath = project.map { prj -> prj.thumbPath }.distinctUntilChanged()
    val status = project.map { prj -> toStatus(prj) }.distinctUntilChanged()
    /**
     * Set with setValue, so it must only be written on the main thread; a new observer also
     * receives the last event again.
     */
    val events = MutableLiveData<Outcome>()

    private fun postEvent(event: Outcome) {
        events.value = event
    }

    private fun checkNetwork(): Boolean {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showRes(R.string.ai_no_network)
            return false
        }
        return true
    }

    fun retryProcess() {
        if (!checkNetwork()) return

        val prj = project.value
        // Only projects with a non-zero fail code are retried; otherwise the call does nothing
        // after the network check.
        if (prj.failCode != 0) {
            viewModelScope.launch {
                AiProCardManager.fetchCards {
                    dispatchEvent(this@AiToonProcessVM, prj, it)
                }
            }
        }
    }

    companion object {

        private fun toStatus(prj: AiToonPrj): ToastState {
            // Failure and completion are checked before the numeric state, so a failed project
            // shows ShowFail whatever its state. For other projects, state 6 gives Start, 8 gives
            // Reset and 9 or more gives Cancelled.
            return when {
                prj.isFailed -> ToastState.ShowFail(prj.isCensorFailed)
                prj.isComplete -> ToastState.ShowSuccess(prj.id)
                prj.state < 4 -> ToastState.Dismissed
                prj.state == 4 -> ToastState.Hidden
                prj.state == 5 -> ToastState.ShowWaiting(prj.waitingPos)
                prj.state < 7 -> ToastState.Start
                prj.state < 9 -> ToastState.Reset
                else -> ToastState.Cancelled
            }
        }

        private fun dispatchEvent(vm: AiToonProcessVM, prj: AiToonPrj, code: Int) {
            // The card result is handled on the main thread, where the task is removed and the event set.
            postToMainThread {
                retryByState(vm, code, prj)
            }
        }

        // The task is removed when the code is positive or the project already got past state 4
        private fun retryByState(
            vm: AiToonProcessVM,
            code: Int,
            prj: AiToonPrj,
        ) = when {
            // For example, code 0 with state 3 gives null, so the task is kept and Done is posted.
            // Code 0 with state 4, or any code above 0, removes the task and posts Empty.
            code <= 0 -> if (prj.state < 4) null else code
            else -> code
        }?.let {
            ToonManager.removeTask(prj.id)
            vm.postEvent(Outcome.Empty)
        } ?: vm.postEvent(Outcome.Done)

    }

    fun setProject(taskInfo: AiToonPrj) {
        project.value = taskInfo
    }
}
