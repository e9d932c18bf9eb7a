/*
 * This ViewModel backs the AI profile result page. It publishes the page type, the project and
 * one-off view events through LiveData that is always set on the main thread. setAiProfile must
 * run first, because onResultItemClick and startSave read the lateinit aiProfile. The unlock and
 * purchase paths end in ExitEvent. onUnlockResult does this only after onUnlockVipClick has set
 * unlockRequested. startSave copies every result image to the gallery on the IO dispatcher,
 * reporting progress events and stopping early when cancelSave sets the volatile flag.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

import analytics.events.EventLogger
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.pro.ProActivity
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.util.BitmapUtil
import app.dialog2.LinkDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.event.ViewEvent
import app.util6.ThreadUtil
import app.util6.ToastUtil

/**
 * AI证件照结果页VM
 */
class AiProfileResultActivityVM : ViewModel() {

    private val profileData = MutableLiveData<AiProfilePrj>()

    private val pageTypeData = MutableLiveData<Int>()

    /**
     * As plain LiveData, the last event is redelivered to any observer that subscribes later.
     */
    private val eventData = MutableLiveData<ViewEvent>()

    private lateinit var aiProfile: AiProfilePrj

    private var unlockRequested = false

    /**
     * Volatile because cancelSave writes it from the caller's thread, while the IO loop in
     * startSave reads it.
     */
    @Volatile
    private var cancelRequested = false

    fun cancelSave() {
        cancelRequested = true
    }

    private fun postPageType(pageType: Int) {
        // Values are set inside postToMainThread, so the IO coroutine in startSave can publish
        // through the same helpers.
        postToMainThread {
            pageTypeData.value = pageType
        }
    }

    private fun postEvent(data: ViewEvent) {
        postToMainThread {
            eventData.value = data
        }
    }

    private fun postProfile(profile: AiProfilePrj) {
        postToMainThread {
            profileData.value = profile
        }
    }

    fun setAiProfile(aiPrj: AiProfilePrj) {
        val isPro = ProManager.isPro()
        val exBean = ExperienceManager.loadExperience()
        // A project type other than -1 always gives 3. Otherwise pro status or a used free chance
        // gives 2, else 1. Example: prjType=-1, not pro and the chance unused give 1.
        val pageType = when {
            aiPrj.prjType != -1 -> 3
            isPro || exBean.vipFreeUsed -> 2
            else -> 1
        }
        aiProfile = aiPrj
        postPageType(pageType)
        postProfile(aiProfile)
    }

    fun observePageType(lo: LifecycleOwner, observer: Observer<Int>) {
        pageTypeData.observe(lo, observer)
    }

    fun observeEvent(lo: LifecycleOwner, observer: Observer<ViewEvent>) {
        eventData.observe(lo, observer)
    }

    fun observeProfile(lo: LifecycleOwner, observer: Observer<AiProfilePrj>) {
        profileData.observe(lo, observer)
    }

    fun refreshPageState() {
        // This reads the last value already applied on the main thread, so a page type still
        // queued by postPageType is not seen yet and falls to the else branch.
        if (pageTypeData.value == 1) {
            postEvent(ViewEvent.ConfirmEvent)
        } else {
            postEvent(ViewEvent.BackEvent)
            postEvent(ViewEvent.CancelEvent)
        }
    }

    /**
     * VIP免费机会，否则购买次卡
     */
    fun onPreviewClick(activity: Activity) {
        // Pro status and the free chance are read fresh at click time, not taken from the page
        // type published earlier.
        if (ProManager.isPro() && ExperienceManager.loadExperience().vipFreeUsed.not()) {
            EventLogger.logEventPair("save_page", "AI证件照_体验任务_预览页_VIP_免费机会")
            emitPurchaseSuccess()
        } else {
            startPurchaseFlow(activity)
        }
    }

    /**
     * 打开订阅页解锁VIP
     */
    fun onUnlockVipClick(activity: Activity) {
        unlockRequested = true
        EventLogger.logEventPair("save_page", "AI证件照_体验任务_预览页_UnlockVIP_点击")
        activity.startActivity(Intent(activity, ProActivity::class.java))
    }

    private fun startPurchaseFlow(activity: Activity) {
        EventLogger.logEventPair("save_page", "AI证件照_体验任务_预览页_购买次卡_点击")
        viewModelScope.launch {
            val success = ExperienceManager.handlePurchase(activity)
            // If viewModelScope was cancelled during the purchase, no events or dialogs follow.
            if (!isActive) return@launch
            if (success) {
                emitPurchaseSuccess()
            } else {
                LinkDialog(activity) {
                    startPurchaseFlow(activity)
                }.show()
            }
        }
    }

    fun dismissDialog() {
        postEvent(ViewEvent.CancelEvent)
    }

    fun onResultItemClick(result: AiResultInfo) {
        aiProfile.resList?.let {
            // The index comes from indexOf, so it is -1 when the result is not in the list by
            // equals.
            postEvent(ViewEvent.DetailShowEvent(result, it.indexOf(result)))
        }
    }

    fun onUnlockResult() {
        val isPro = ProManager.isPro()
        val exBean = ExperienceManager.loadExperience()
        if (unlockRequested && isPro && !exBean.vipFreeUsed) {
            EventLogger.logEventPair("save_page", "AI证件照_体验任务_预览页_UnlockVIP_成功")
            postEvent(ViewEvent.ExitEvent)
        }
        // The flag is cleared on every call, so a later call without a new unlock click does
        // nothing.
        unlockRequested = false
    }

    fun startSave() {
        // 全部下载
        val results = aiProfile.resList ?: run {
            ToastUtil.showRes(R.string.save_failed)
            return
        }
        // The flag is reset before launching, so an earlier cancel doesn't stop this run.
        cancelRequested = false
        // The event carries a visible flag, the number of images done and the total, starting at 0
        // done.
        postEvent(ViewEvent.ShowSaveLoadingEvent(true, 0, results.size))
        viewModelScope.launch(Dispatchers.IO) {
            var failed = false
            for (i in results.indices) {
                // Cancel is checked only between images, so a copy that has started finishes
                // first. The hide event then reports i images done, and no toast follows.
                if (cancelRequested) {
                    postEvent(ViewEvent.ShowSaveLoadingEvent(false, i, results.size))
                    return@launch
                }
                // A failed copy marks the run as failed, but the loop goes on with the remaining
                // images.
                if (BitmapUtil.copyImageToGallery(results[i].imgPath) == null) {
                    failed = true
                }
                postEvent(ViewEvent.ShowSaveLoadingEvent(true, i + 1, results.size))
            }
            // Example with 3 results: the events are (true,0,3), (true,1,3), (true,2,3),
            // (true,3,3), then this (false,3,3).
            postEvent(ViewEvent.ShowSaveLoadingEvent(false, results.size, results.size))
            if (failed) {
                // The toast is shown from the main thread because this code runs on the IO
                // dispatcher.
                postToMainThread {
                    ToastUtil.showRes(R.string.save_failed)
                }
            } else {
                showLoadingThenHide()
            }
        }
    }

    private fun showLoadingThenHide() {
        postEvent(ViewEvent.ShowSavedSucToastEvent(true))
        // The success toast event is switched off again after 500 ms.
        ThreadUtil.postOnMainDelayed({
            postEvent(ViewEvent.ShowSavedSucToastEvent(false))
        }, 500)
    }

    private fun emitPurchaseSuccess() {
        EventLogger.logEventPair("save_page", "AI证件照_体验任务_预览页_购买次卡_成功")
        postEvent(ViewEvent.ExitEvent)
    }

    companion object
}
