/*
 * Decides whether the feature may run and reports the outcome to the UI as an AiFuncPhase event on
 * eventLiveData. verifyUserPlan stops at the first failing check: with no network it shows a toast
 * and emits nothing; if the user is not logged in it emits StartPhase; if the feature is locked it
 * emits EndPhase; only a logged-in, enabled user gets ProcessPhase.
 */
package com.welnolix.perfectme.ai.aifunc.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.billing.NetworkChecker
import app.util6.ToastUtil
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.mvvm.data.EventLiveData
import kotlinx.coroutines.launch

/**
 * 自拍功能 vm。
 */
class AiSelfieFuncVM : ViewModel() {

    /** 事件状态 LiveData */
    val eventLiveData = EventLiveData<AiFuncPhase>()

    /**
     * 发送事件。
     *
     * @param funcPhase 事件对象。
     */
    private fun dispatchEvent(funcPhase: AiFuncPhase) {
        // Setting value must happen on the main thread, which holds for calls from verifyUserPlan
        // because viewModelScope runs on the main dispatcher.
        eventLiveData.value = funcPhase
    }

    /**
     * 回调未登录事件。
     */
    private fun callNotLoginEvent() {
        dispatchEvent(AiFuncPhase.StartPhase.INSTANCE)
    }

    /**
     * 回调未解锁事件。
     */
    private fun callVipEvent() {
        dispatchEvent(AiFuncPhase.EndPhase.INSTANCE)
    }

    /**
     * 回调正常事件。
     */
    private fun dispatchDefaultEvent() {
        dispatchEvent(AiFuncPhase.ProcessPhase.INSTANCE)
    }

    /**
     * 检查用户权限。
     */
    fun verifyUserPlan() {
        viewModelScope.launch {
            // Connectivity is checked first, so an offline user only sees the toast and observers
            // receive no phase event.
            if (!NetworkChecker.getInstance().isConnected) {
                ToastUtil.showRes(R.string.vip_internet_error)
                return@launch
            }
            if (!AiStateChecker.isLoggedIn) {
                // User not logged in, show login prompt.
                callNotLoginEvent()
                return@launch
            }

            // User is logged in, check if enabled.
            val isEnabled = AiStateChecker.isEnabled
            if (isEnabled) {
                dispatchDefaultEvent()
            } else {
                callVipEvent()
            }
        }
    }
}
