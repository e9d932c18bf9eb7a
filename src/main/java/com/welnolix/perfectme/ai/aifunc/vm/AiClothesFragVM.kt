/*
 * Runs the checks before an AI clothes generation and reports the outcome through uiState as a
 * one-off AiFuncResult event. startGeneration tests network, then login, then enabled state,
 * stopping at the first failure.
 */
package com.welnolix.perfectme.ai.aifunc.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.billing.NetworkChecker
import app.util6.ToastUtil
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.prilaren.serviceapi.bean.response.BoardContentBean
import kotlinx.coroutines.launch

class AiClothesFragVM : ViewModel() {
    val loading = NonNullLiveData(false)
    val events = EventLiveData<BoardContentBean>()

    val uiState = EventLiveData<AiFuncResult>()

    private fun emitLogin() {
        uiState.value = AiFuncResult.FailureResult.INSTANCE
    }
    private fun emitTrial() {
        uiState.value = AiFuncResult.SuccessResult.INSTANCE
    }
    private fun emitUpgrade() {
        uiState.value = AiFuncResult.EmptyResult.INSTANCE
    }

    fun startGeneration() {
        viewModelScope.launch {
            // Offline shows a toast only; uiState is not set.
            if (!NetworkChecker.getInstance().isConnected) {
                ToastUtil.showRes(R.string.network_error)
                return@launch
            }
            // Not logged in publishes FailureResult, not enabled publishes EmptyResult, and
            // passing every check publishes SuccessResult.
            if (!AiStateChecker.isLoggedIn) {
                emitLogin()
                return@launch
            }
            if (!AiStateChecker.isEnabled) {
                emitUpgrade()
                return@launch
            }
            emitTrial()
        }
    }

}
