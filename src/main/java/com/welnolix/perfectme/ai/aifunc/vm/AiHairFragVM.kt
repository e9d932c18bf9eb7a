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

/**
 * AI 发型页面的 ViewModel。
 */
class AiHairFragVM : ViewModel() {
    // LiveData for enabled state, initialized to false.
    val enableData = NonNullLiveData(false)

    // LiveData for navigation events.
    val navPageEvent = EventLiveData<BoardContentBean>()

    // LiveData for action events.
    val actionEvent = EventLiveData<AiFuncMode>()

    /**
     * UI回调用户未登录。
     */
    private fun showLoginEvent() {
        actionEvent.value = AiFuncMode.BasicMode.INSTANCE
    }

    /**
     * UI回调用户未解锁。
     */
    private fun showUnlockEvent() {
        actionEvent.value = AiFuncMode.ProMode.INSTANCE
    }

    /**
     * UI回调用户状态正常。
     */
    private fun showEnableEvent() {
        actionEvent.value = AiFuncMode.NoneMode.INSTANCE
    }

    /**
     * 检查用户权限。
     */
    fun verifyUserPlan() {
        // The checks run in order: network, then login, then enabled, and the first failure stops
        // the check. When offline, only a toast is shown and no action event is sent.
        viewModelScope.launch {
            if (!NetworkChecker.getInstance().isConnected) {
                ToastUtil.showRes(R.string.vip_internet_error)
                return@launch
            }

            if (!AiStateChecker.isLoggedIn) {
                // User not logged in, so show login.
                showLoginEvent()
                return@launch
            }

            // User is logged in, check if enabled.
            val isEnabled = AiStateChecker.isEnabled
            // A logged-in user gets NoneMode when enabled and ProMode otherwise. A logged-out user
            // gets BasicMode.
            if (isEnabled) {
                showEnableEvent()
            } else {
                showUnlockEvent()
            }
        }
    }
}
