/*
 * This ViewModel backs a pager over a project's result images. loadProfile must run first: it sets
 * the lateinit aiProfile, requires a non-null result list, and publishes the page type, the list,
 * the starting index and an indicator event. onIndexChanged updates the index, and
 * currentResultInfo uses it to choose the image that edit, save and share act on. All LiveData is
 * set inside postToMainThread. Save, share, edit and open-editor return early when ClickThrottle
 * disallows the click.
 */
package com.welnolix.perfectme.ai.aiprofile.vm

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.util7.ClickThrottle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.helper.media.MediaImportHelper
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.photo.model.PhotoMedia
import app.event.InitIndexEvent
import ui.share.ShareHelper
import app.util6.ThreadUtil
import app.util6.ToastUtil

class AiProfileResultPreviewActivityVM : ViewModel() {

    private val resultListData = MutableLiveData<List<AiResultInfo>>()

    private val indexData = MutableLiveData<Int>()

    private val pageTypeData = MutableLiveData<Int>()

    private val eventData = MutableLiveData<InitIndexEvent>()

    private lateinit var aiProfile: AiProfilePrj

    private fun postResultList(data: List<AiResultInfo>) {
        postToMainThread {
            resultListData.value = data
        }
    }

    private fun postIndex(index: Int) {
        postToMainThread {
            indexData.value = index
        }
    }

    private fun postPageType(pageType: Int) {
        postToMainThread {
            pageTypeData.value = pageType
        }
    }

    /**
     * This throws if the result list is null, if no index has been applied on the main thread yet,
     * or if the index is out of range.
     */
    private fun currentResultInfo() = aiProfile.resList!![indexData.value!!]

    private fun currentImagePath() = currentResultInfo().imgPath

    private fun postEvent(data: InitIndexEvent) {
        postToMainThread {
            eventData.value = data
        }
    }

    fun loadProfile(aiPrj: AiProfilePrj, curIndex: Int) {
        // Project type -1 gives page type 1 and a point indicator event; any other value gives 2
        // and a hint event.
        val pageType = when (aiPrj.prjType) {
            -1 -> 1
            else -> 2
        }
        aiProfile = aiPrj
        postPageType(pageType)
        postResultList(aiPrj.resList!!)
        postIndex(curIndex)
        if (pageType == 1) {
            // The event carries the starting index and the count, for example index 2 of 5
            // results.
            postEvent(InitIndexEvent.InitIndexPointEvent(curIndex, aiPrj.resList!!.size))
        } else {
            postEvent(InitIndexEvent.InitIndexHintEvent(curIndex, aiPrj.resList!!.size))
        }
    }

    fun observeResultList(lo: LifecycleOwner, observer: Observer<List<AiResultInfo>>) {
        resultListData.observe(lo, observer)
    }

    fun observeIndex(lo: LifecycleOwner, observer: Observer<Int>) {
        indexData.observe(lo, observer)
    }

    fun observePageType(lo: LifecycleOwner, observer: Observer<Int>) {
        pageTypeData.observe(lo, observer)
    }

    fun observeEvent(lo: LifecycleOwner, observer: Observer<InitIndexEvent>) {
        eventData.observe(lo, observer)
    }

    fun dismissEvent() {
        postEvent(InitIndexEvent.InitEmptyEvent)
    }

    fun openEditor(activity: Activity) {
        if (!ClickThrottle.isClickAllowed()) return
        val media = PhotoMedia().apply {
            val resultInfo = currentResultInfo()
            mimeType = "image/"
            path = resultInfo.imgPath
            width = resultInfo.width
            height = resultInfo.height
        }
        MediaImportHelper(activity).run {
            EnterEditManager.getInstance().setFunc(3, null)
            importMedia(media)
        }
    }

    fun onEditClick() {
        if (!ClickThrottle.isClickAllowed()) return
        postEvent(InitIndexEvent.InitCompleteEvent)
    }

    fun onIndexChanged(position: Int) {
        postIndex(position)
    }

    fun saveImage() {
        if (!ClickThrottle.isClickAllowed()) return
        postEvent(InitIndexEvent.ShowLoadingEvent(true))
        // The index is read when the worker runs, so a swipe between the click and the copy
        // changes which image is saved.
        postToWorkerThread {
            val success = BitmapUtil.copyImageToGallery(currentImagePath()) != null
            // Back on the main thread, the loading event is hidden before the result is shown, so
            // the spinner is gone whether the copy succeeded or failed.
            postToMainThread {
                postEvent(InitIndexEvent.ShowLoadingEvent(false))
                if (success) {
                    startSaveAnimation()
                } else {
                    ToastUtil.showRes(R.string.save_failed)
                }
            }
        }
    }

    private fun startSaveAnimation() {
        postEvent(InitIndexEvent.ShowSavedSucToastEvent(true))
        // The saved toast event is turned off after 500 ms.
        ThreadUtil.postOnMainDelayed({
            postEvent(InitIndexEvent.ShowSavedSucToastEvent(false))
        }, 500)
    }

    fun shareImage(activity: Activity) {
        if (!ClickThrottle.isClickAllowed()) return
        val shareHelper = ShareHelper(activity)
        // The image shared is the one at the current index when the click happens.
        shareHelper.shareImageFile(currentImagePath())
    }

    fun onCloseEvent() {
        // Closing posts the same empty event as dismissEvent.
        postEvent(InitIndexEvent.InitEmptyEvent)
    }

    companion object
}
