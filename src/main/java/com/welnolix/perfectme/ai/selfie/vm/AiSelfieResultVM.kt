/*
 * Backs a result screen for a finished selfie project held in _prjState. styleFlow joins the
 * repository's styles with that project to list only styles not yet used. The user actions first
 * pass ClickThrottle, and most also pass checkPreconditions. Outcomes go out as UiEvents on
 * eventLive, which is set on the main thread, so work done on a worker thread posts back there
 * before emitting. checkResultImage tests the image on a worker, then shows a brief saved toast or
 * an error toast.
 */
package com.welnolix.perfectme.ai.selfie.vm

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.livedata.UiEvent

import com.welnolix.perfectme.billing.NetworkChecker
import app.util6.ThreadUtil
import app.util6.ToastUtil

import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.AiSelfieTaskGroup
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.media.MediaImportHelper
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.photo.model.PhotoMedia

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import ui.share.ShareHelper

import app.util7.ClickThrottle

class AiSelfieResultVM : ViewModel() {

    private val eventLive = MutableLiveData<UiEvent>()
    val eventView: LiveData<UiEvent> = eventLive

    private fun emit(event: UiEvent) {
        eventLive.value = event
    }


    private val _prjState = MutableStateFlow(SelfieTaskManager.placeholder)
    /**
     * Reading and writing go straight to the StateFlow, so setting a project here re-runs
     * styleFlow.
     */
    var prjState: AiSelfiePrj
        set(prj) {
            _prjState.value = prj
        }
        get() {
            return _prjState.value
        }

    /**
     * Runs again whenever the style list or the project changes.
     */
    val styleFlow = combine(AiSelfieRepository.stylesFlow, _prjState) { styles, s ->
        val group = SelfieTaskManager.findGroupByTaskId(s.id)
            ?: AiSelfieTaskGroup(System.currentTimeMillis(), mutableMapOf())
        //使用中的需要在选择页面隐藏
        val filtered = styles.filter {
            it.id != "none"
                    && it.paramId != s.styleId
                    && !group.tasks.containsKey(it.id)
        }
        filtered
    }

    private fun checkImageOnWorker() {
        val path = prjState.resultInfo.imgPath
        // The bitmap is loaded only to test that the file can be read, and is then dropped.
        val hasImg = BitmapUtil.loadBitmap(path) != null
        postToMainThread {
            onImageChecked(hasImg)
        }
    }

    private fun onImageChecked(hasImg: Boolean) {
        emit(UiEvent.LoadingEvent(false))
        if (hasImg) {
            showLoadingBriefly()
        } else {
            ToastUtil.showRes(R.string.file_not_exist)
        }
    }

    private fun showLoadingBriefly() {
        emit(UiEvent.SavedToast(true))
        // The saved toast stays for 500 ms, then hideLoading turns it off.
        ThreadUtil.postOnMainDelayed({
            hideLoading()
        }, 500)
    }

    private fun hideLoading() {
        emit(UiEvent.SavedToast(false))
    }

    fun release() {
    }

    /**
     * Stops at the first failed check. No network shows a toast, not logged in emits Reset, and
     * not enabled emits Noop. Each of these returns false.
     */
    private fun checkPreconditions(): Boolean {
        if (!NetworkChecker.getInstance().isConnected) {
            ToastUtil.showRes(R.string.TR_SOMETHING_WRONG)
            return false
        }
        if (!AiStateChecker.isLoggedIn) {
            emit(UiEvent.Reset)
            return false
        }
        if (!AiStateChecker.isEnabled) {
            emit(UiEvent.Noop)
            return false
        }
        return true
    }

    fun checkResultImage() {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        emit(UiEvent.LoadingEvent(true))
        postToWorkerThread {
            checkImageOnWorker()
        }


    }

    fun showMoreStyles(context: Context, style: AiSelfieStyle) {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        // Tracking happens before the precondition check, so it is recorded even when the request
        // stops there.
        AiSelfieTracker.trackEvent("保存页_更多_" + style.id)
        if (!checkPreconditions()) {
            return
        }
        viewModelScope.launch {
            // Loading is shown only while the suspending board check runs. The preview dialog
            // opens only when that check passes.
            emit(UiEvent.LoadingEvent(true))
            val res = AiBoardChecker.check(context, "talletor")
            emit(UiEvent.LoadingEvent(false))
            if (res) {
                emit(UiEvent.PreviewDialog(true, style))
            }
        }
    }

    fun openEditor(activity: Activity) {
        if (!ClickThrottle.isClickAllowed()){
            return
        }
        // Fills the media item from the result's path and size before importing it into the
        // editor.
        val photo = PhotoMedia()
        val resultInfo = prjState.resultInfo
        photo.mimeType = "image/"
        photo.path = resultInfo.imgPath
        photo.width = resultInfo.width
        photo.height = resultInfo.height

        val helper = MediaImportHelper(activity)
        // The editor function is set before importMedia, so the import runs in that mode.
        EnterEditManager.getInstance().setFunc(3, null)
        helper.importMedia(photo)
    }

    fun requestTalleTor(context: Context) {
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        if (!checkPreconditions()) {
            return
        }

        viewModelScope.launch {
            emit(UiEvent.LoadingEvent(true))
            val res = AiBoardChecker.check(context, "talletor")
            emit(UiEvent.LoadingEvent(false))
            if (res) {
                // Runs only when the board check passes. A positive card count emits Clear, and
                // zero or less emits Nothing.
                AiProCardManager.fetchCards {
                    postToMainThread {
                        if (it > 0) {
                            emit(UiEvent.Clear)
                        } else {
                            emit(UiEvent.Nothing)
                        }
                    }
                }
            }
        }

    }

    fun shareImage(activity: Activity) {
        val shareHelper = ShareHelper(activity)
        // Shares the result image path of whatever project is current at the time of the call.
        shareHelper.shareImageFile(prjState.resultInfo.imgPath)
    }
}
