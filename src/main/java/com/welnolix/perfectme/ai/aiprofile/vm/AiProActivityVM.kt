/*
 * This ViewModel backs a page that offers a free VIP chance, a VIP subscription or the purchase of
 * a pass. loadStyle fills the mutable previewState with a template count and a page type, and
 * publishes a copy of it to stateData. The click handlers read that page type to pick a path. With
 * page type 1, the success event is emitted at once. Otherwise a purchase runs through
 * ExperienceManager, and a LinkDialog offers a retry if it fails. onUnlockVipClick sets
 * unlockRequested and opens ProActivity, and onVipUnlocked must be called after that to emit the
 * event, once the user is pro and the free chance is unused.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

import analytics.events.EventLogger
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.pro.ProActivity
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.mvvm.data.EventLiveData
import app.dialog2.LinkDialog
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.event.PageEvent.PageState
import app.event.SimpleEvent
import app.util6.ToastUtil

class AiProActivityVM : ViewModel() {

    private val _state_ = MutableLiveData<PageState>()

    /**
     * Observers get a value only when it differs from the previous one by equals, so whether
     * repeated identical states are dropped depends on PageState's equality.
     */
    val stateData: LiveData<PageState> = _state_.distinctUntilChanged()

    val eventData = EventLiveData<SimpleEvent>()

    /**
     * This state is mutated in place and is never handed to observers directly; postState
     * publishes copies.
     */
    private val previewState = PageState()

    private var unlockRequested = false

    fun onVipUnlocked() {
        val isPro = ProManager.isPro()
        val exBean = ExperienceManager.loadExperience()
        if (unlockRequested && isPro && !exBean.vipFreeUsed) {
            EventLogger.logEventPair("save_page", "AI证件照_正式任务_UnlockVIP_成功")
            ToastUtil.showRes(R.string.successful_subscribe)
            postEvent(SimpleEvent.SimpleEventInstance)
        }
    }

    private fun updatePreviewState() {
        val isPro = ProManager.isPro()
        val exBean = ExperienceManager.loadExperience()
        // Page type 1 means pro with the free chance unused, 2 means the free chance is already
        // used (pro or not), and 0 means neither. Example: isPro=false and vipFreeUsed=true give
        // 2.
        previewState.pageType =
            if (isPro || exBean.vipFreeUsed) {
                if (isPro && !exBean.vipFreeUsed) 1
                else 2
            } else {
                0
            }
    }

    private fun postState(state: PageState) {
        // Only templateNum and pageType are copied into a fresh object, so later changes to
        // previewState don't reach values that were already published.
        _state_.value = PageState().also {
            it.templateNum = state.templateNum
            it.pageType = state.pageType
        }
    }

    private fun postEvent(data: SimpleEvent) {
        eventData.value = data
    }

    /**
     * Applies the style's template count and publishes the page state.
     */
    fun loadStyle(style: String?) {
        // A null style, an unknown style or a style with no template count all fall back to 20.
        previewState.templateNum = style?.let { AiProfileManager.findFusionStyle(it)?.templateNum } ?: 20
        updatePreviewState()
        postState(previewState)
    }

    fun onFreeTrialClick(activity: Activity) {
        // This depends on the page type set by the last loadStyle call; before that call it is
        // whatever PageState starts with.
        if (previewState.pageType == 1) {
            EventLogger.logEventPair("save_page", "AI证件照_正式任务_VIP免费机会_点击")
            emitPurchaseSucceeded()
        } else {
            startPurchaseFlow(activity)
        }
    }

    /**
     * 打开订阅页解锁VIP
     */
    fun onUnlockVipClick(activity: Activity) {
        unlockRequested = true
        EventLogger.logEventPair("save_page", "AI证件照_正式任务_UnlockVIP_点击")
        activity.startActivity(Intent(activity, ProActivity::class.java))
    }

    private fun startPurchaseFlow(activity: Activity) {
        EventLogger.logEventPair("save_page", "AI证件照_正式任务_购买次卡_点击")
        viewModelScope.launch {
            val success = ExperienceManager.handlePurchase(activity)
            // If viewModelScope was cancelled while the purchase was suspended, the activity is
            // left alone.
            if (!isActive) return@launch
            if (success) {
                emitPurchaseSucceeded()
            } else {
                // On failure, the dialog's action restarts the whole flow, which logs the click
                // event again.
                LinkDialog(activity) {
                    startPurchaseFlow(activity)
                }.show()
            }
        }
    }

    private fun emitPurchaseSucceeded() {
        EventLogger.logEventPair("save_page", "AI证件照_正式任务_购买次卡_成功")
        postEvent(SimpleEvent.SimpleEventInstance)
    }
}
