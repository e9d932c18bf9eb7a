/*
 * Turns the current edited photo into a toon project once the toon repository reports it is ready.
 * A loading overlay is shown first. The repository's callback is moved onto the main looper. The
 * bitmap is copied and Base64-encoded on IO inside the activity's lifecycle scope, then sent to
 * the image check. A passing result creates the project and hands its id to the process screen.
 * The overlay and taskId are shared across these steps, and the copied bitmap is recycled on every
 * path after it is made.
 */
package com.welnolix.perfectme.helper.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.censor.ImageCensor
import app.censor.LogResult
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aitoon.AiToonProcessActivity
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.util.BitmapUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AiToonProcessor(
    private val context: Context,
    private val imagePath: String?
) : ImportStrategy {
    /**
     * Holds -1 until createToonProject returns. A -1 result is treated as failure.
     */
    private var taskId: Long = -1L
    /**
     * Created only in postDone when context is an Activity. Every other use is a safe call, so
     * with no overlay hiding does nothing.
     */
    private var progressDialog: LottieLoadingOverlay? = null

    override fun getMode(): Int = 0

    override fun checkFaces(faces: List<*>?): Boolean = true

    /**
     * Does nothing for a non-Activity context, so the flow never starts and nothing is shown.
     */
    override fun postDone() {
        if (context is Activity) {
            progressDialog = LottieLoadingOverlay(context).apply { show() }
            val activity = context as AppCompatActivity
            registerCallback { callbackSuccess ->
                handleCallbackResult(activity, callbackSuccess)
            }
        }
    }

    override fun runAfterCheck(runnable: Runnable?) {
        HelperUtils.runNow(this, runnable)
    }

    override fun runOnMain(runnable: Runnable?) {
        runnable?.run()
    }

    override fun isSynchronous(): Boolean = true

    private fun registerCallback(callback: (Boolean) -> Unit) {
        AiToonRepository.notifyReady { success ->
            invokeCallbackAsync(callback, success)
        }
    }

    private fun invokeCallbackAsync(callback: (Boolean) -> Unit, success: Boolean) {
        // Posting here means the activity-state checks and the toast or launch that follow run on
        // the main thread, whatever thread the repository calls back on.
        Handler(Looper.getMainLooper()).post {
            invokeCallback(callback, success)
        }
    }

    private fun invokeCallback(callback: (Boolean) -> Unit, success: Boolean) = callback(success)

    private fun handleCallbackResult(activity: AppCompatActivity, success: Boolean) {
        // The activity may close while waiting for readiness. In that case the result is dropped
        // without touching the UI.
        if (activity.isFinishing || activity.isDestroyed) return
        if (success) {
            launchProcessing(activity)
        } else {
            progressDialog?.hide()
            ToastUtil.showRes(R.string.photo_active_failure)
        }
    }

    private fun launchProcessing(activity: AppCompatActivity) {
        activity.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                // A mutable ARGB_8888 copy, so the bitmap that is later recycled is not the one
                // held by the edit history.
                EditHistory.getInstance().currentBitmap.copy(Bitmap.Config.ARGB_8888, true)
            }
            val path = withContext(Dispatchers.IO) {
                // Despite its name, path holds the Base64 text of the bitmap, which is what the
                // image check receives.
                BitmapUtil.bitmapToBase64(bitmap)
            }
            // Review the saved image before creating the toon project
            val censorResult = suspendCoroutine<LogResult> { cont ->
                ImageCensor.censorImageData(path) { result ->
                    cont.resume(result)
                }
            }
            // The activity can close while the check is suspended. Only the copy is released here;
            // the overlay is left as is.
            if (activity.isFinishing || activity.isDestroyed) {
                bitmap.recycleBitmap()
                return@launch
            }
            // Only a SucResult carries a verdict. Any other result goes through processBitmap,
            // which handles it as passed.
            if (censorResult is LogResult.SucResult) {
                handleResult(censorResult.isSuccess, bitmap)
            } else {
                processBitmap(bitmap)
            }
        }
    }

    private suspend fun processBitmap(bitmap: Bitmap) {
        handleResult(true, bitmap)
    }

    private suspend fun handleResult(success: Boolean, bitmap: Bitmap) {
        if (!success) {
            AiToonTracker.trackReviewFailed()
            BitmapUtil.recycle(bitmap)
            progressDialog?.hide()
            val title = context.getString(R.string.vip_tips)
            val message = context.getString(R.string.ad_obscene)
            NoticeDialog(context, title, message).show()
        } else {
            processAndSave(bitmap)
            // Logged after processAndSave returns, even when project creation failed and a toast
            // was shown.
            AiToonTracker.trackReviewSuccess()
        }
    }

    private suspend fun processAndSave(bitmap: Bitmap) {
        val path = imagePath
        if (path == null) {
            progressDialog?.hide()
            BitmapUtil.recycle(bitmap)
            ToastUtil.showRes(R.string.photo_active_failure)
            return
        }
        // For example, a returned id of 42 opens the process screen for task 42, while -1 shows
        // the failure toast. Both branches recycle the bitmap.
        taskId = ToonManager.createToonProject(bitmap, path)
        if (taskId != -1L) {
            finishWithResult()
            BitmapUtil.recycle(bitmap)
        } else {
            progressDialog?.hide()
            BitmapUtil.recycle(bitmap)
            ToastUtil.showRes(R.string.photo_active_failure)
        }
    }

    private fun finishWithResult() {
        progressDialog?.hide()
        // The activity is started before finish() so the process screen replaces the importing
        // one.
        AiToonProcessActivity.start(context, taskId, 0)
        if (context is Activity) {
            context.finish()
        }
    }
}
