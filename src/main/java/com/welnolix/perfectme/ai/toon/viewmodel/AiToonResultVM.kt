/*
 * Drives the toon result screen: it lists the other styles, starts a new generation in a chosen
 * style, and opens, saves or shares the result image. UI actions are passed to the screen as
 * single events through one LiveData. Most entry points first pass a click throttle, and some also
 * need network, login and board checks. Work on other threads, such as loading styles, fetching
 * cards and decoding the image, posts back to the main thread before an event is set. bindProject
 * must run first, because every method that reads the project relies on the lateinit field it
 * sets.
 */
package com.welnolix.perfectme.ai.toon.viewmodel

import activity.guard.ActivityGuard
import android.graphics.BitmapFactory
import android.app.Activity
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.util6.NetworkUtil
import app.util6.ThreadUtil
import app.util6.ToastUtil

import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.bean.ai.AiToonResultEvent
import com.welnolix.perfectme.bean.ai.AiToonResultState
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.media.MediaImportHelper
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.photo.model.PhotoMedia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.util7.ClickThrottle
import ui.share.ShareHelper

class AiToonResultVM : ViewModel() {

    private val mutableResult = MutableLiveData<AiToonResultState>()
    /**
     * Accessing this before bindProject throws UninitializedPropertyAccessException.
     */
    private lateinit var prj: AiToonPrj
    val result: LiveData<AiToonResultState> = mutableResult

    /**
     * Set by selectStyle and read by applySelectedStyle; it stays null until a style is picked.
     */
    private var selectedStyleId: String? = null

    fun bindProject(prj: AiToonPrj) {
        this.prj = prj
        // Runs on the IO dispatcher, so the result is published with postValue rather than
        // setValue. If loadStyles returns null, no state is posted at all.
        viewModelScope.launch(Dispatchers.IO) {
            val styles = AiToonRepository.loadStyles()
            if (styles != null) {
                val filteredList = mutableListOf<AiToonStyle>()
                styles.forEach {
                    // Leaves out the style the current project already uses, so only other styles
                    // are offered.
                    if (!TextUtils.equals(it.styleId, prj.styleID)) {
                        filteredList.add(it)
                    }
                }
                mutableResult.postValue(AiToonResultState(filteredList))
            }
        }
    }

    fun onResume() {
    }

    fun onStop() {
    }

    fun applySelectedStyle() {
        if (!ClickThrottle.isClickAllowed()) return
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showRes(R.string.ai_no_network)
            return
        }

        // If no style was selected, the generation is not started and an invalid-data toast is
        // shown instead.
        selectedStyleId?.let { id ->
            AiToonTracker.trackStyleGenerate(id)
            ToonManager.generateToon(prj, id) { processId ->
                handleProcessId(processId)
            }

        } ?: ToastUtil.showRes(R.string.ai_error_invalid_data)
    }

    private fun handleProcessId(processId: Long) {
        // A process id of -1 means no process was started, so no events are sent. Otherwise the
        // preview dialog is closed before navigating to the process screen.
        if (processId != -1L) {
            sendEvent(AiToonResultEvent.ShowPreviewDialog(false))
            sendEvent(AiToonResultEvent.ToProcess(processId))
        }
    }

    fun selectStyle(context: Context, style: AiToonStyle) {
        if (!ClickThrottle.isClickAllowed()) return

        AiToonTracker.trackStyleOpen(style.styleId)
        // The id is stored before the access check, so it is kept even when the check sends a
        // login or verify event.
        selectedStyleId = style.styleId
        if (checkAccess()) {
            viewModelScope.launch {
                // The loading indicator wraps the suspend board check, so it is hidden again
                // whichever result comes back.
                sendEvent(AiToonResultEvent.ShowLoadingEvent(true))
                val result = AiBoardChecker.check(context, "talletor")
                sendEvent(AiToonResultEvent.ShowLoadingEvent(false))
                if (result) {
                    sendEvent(AiToonResultEvent.ShowPreviewDialog(true, style))
                }
            }
        }
    }

    fun onPhotoRequested(context: Context) {
        if (!ClickThrottle.isClickAllowed()) return

        AiToonTracker.trackPickPhoto()
        if (checkAccess()) {
            viewModelScope.launch {
                sendEvent(AiToonResultEvent.ShowLoadingEvent(true))
                val result = AiBoardChecker.check(context, "talletor")
                sendEvent(AiToonResultEvent.ShowLoadingEvent(false))
                if (result) {
                    // The card count arrives in a callback that may not be on the main thread;
                    // handleSelection moves it back there.
                    AiProCardManager.fetchCards {
                        handleSelection(it)
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first one that fails: no network shows a toast, logged
     * out sends LoginDialog, and ActivityGuard.isSupported() returning true sends Verify.
     */
    private fun checkAccess(): Boolean {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showRes(R.string.ai_no_network)
            return false
        } else if (!AiStateChecker.isLoggedIn) {
            sendEvent(AiToonResultEvent.LoginDialog)
            return false
        } else if (ActivityGuard.isSupported()) {
            sendEvent(AiToonResultEvent.Verify)
            return false
        }
        return true
    }

    private fun handleSelection(enough: Int) {
        postToMainThread {
            // For example, a count of 0 or less leads to the purchase screen and a count of 1
            // leads to the photo picker.
            if (enough > 0) {
                sendEvent(AiToonResultEvent.ToPhoto)
            } else {
                sendEvent(AiToonResultEvent.ToPurchase)
            }
        }
    }

    fun openEditor(activity: Activity) {
        if (!ClickThrottle.isClickAllowed()) return

        AiToonTracker.trackEdit()
        val media = PhotoMedia().apply {
            mimeType = "image/"
            path = prj.resultInfo.imgPath
            width = prj.resultInfo.width
            height = prj.resultInfo.height
        }
        val importer = MediaImportHelper(activity)
        // The editor function is set before the import so that the imported media opens in that
        // mode.
        EnterEditManager.getInstance().setFunc(3, null)
        importer.importMedia(media)
    }

    fun startSaveCheck() {
        if (!ClickThrottle.isClickAllowed()) return
        AiToonTracker.trackSaveClick()
        AiToonTracker.trackCardTaskSaved()
        sendEvent(AiToonResultEvent.ShowLoadingEvent(true))
        postToWorkerThread {
            checkSavedImage()
        }
    }

    private fun checkSavedImage() {
        // The file is fully decoded only to test that it is readable; decodeFile returns null for
        // a missing or undecodable file.
        val valid = BitmapFactory.decodeFile(prj.resultInfo.imgPath) != null
        postToMainThread {
            onImageChecked(valid)
        }
    }

    private fun onImageChecked(valid: Boolean) {
        // The loading shown in startSaveCheck is hidden on both outcomes.
        sendEvent(AiToonResultEvent.ShowLoadingEvent(false))
        if (valid) {
            saveStyle()
        } else {
            ToastUtil.showRes(R.string.ai_error_invalid_data)
        }
    }

    private fun saveStyle() {
        if (prj.fromMoreStyle) {
            AiToonTracker.trackStyleSave(prj.styleID)
        } else {
            AiToonTracker.trackStyleClickSave(prj.styleID)
        }
        sendEvent(AiToonResultEvent.ShowSavedSucToastEvent(true))
        // The success toast event is switched off 500 ms later on the main thread.
        ThreadUtil.postOnMainDelayed({
            hideSavedToast()
        }, 500L)
    }

    fun shareImage(activity: Activity) {
        if (!ClickThrottle.isClickAllowed()) return
        AiToonTracker.trackShareClick()
        val helper = ShareHelper(activity)
        helper.shareImageFile(prj.resultInfo.imgPath)
    }

    private fun hideSavedToast() {
        sendEvent(AiToonResultEvent.ShowSavedSucToastEvent(false))
    }

    private fun sendEvent(event: AiToonResultEvent) {
        // Uses setValue, so every caller must already be on the main thread, which is why the
        // background paths post back first.
        mutableEvents.value = event
    }

    /**
     * Declared below sendEvent but initialized during construction, before any method can call
     * sendEvent.
     */
    private val mutableEvents = MutableLiveData<AiToonResultEvent>()

    val events: LiveData<AiToonResultEvent>
        get() = mutableEvents


}
