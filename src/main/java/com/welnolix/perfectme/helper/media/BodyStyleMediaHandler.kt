/*
 * Import strategy that accepts every face list and runs its callbacks inline. On postDone it hands
 * a copy of the current edit bitmap to AiBodyStyleActivity. Unless ModelPaths.isActiveModelPath()
 * is true, the copy is first sent through ImageCensor while a loading overlay shows, and the
 * outcome is recorded in AiBodyStats. The copy is recycled on each path that does not pass it on:
 * a failed check shows an error dialog, and a cancelled scope just stops.
 */
package com.welnolix.perfectme.helper.media

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.censor.ImageCensor
import app.censor.LogResult
import app.util6.ModelPaths
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.body.AiBodyStyleActivity
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.activity.BasicsActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BodyStyleMediaHandler(
    private val activity: BasicsActivity
) : ImportStrategy {
    override fun checkFaces(faces: List<*>?): Boolean = true

    override fun getMode(): Int = 0

    override fun isSynchronous(): Boolean = true

    override fun runOnMain(runnable: Runnable?) {
        runnable?.run()
    }

    override fun runAfterCheck(runnable: Runnable?) {
        HelperUtils.runNow(this, runnable)
    }

    override fun postDone() {
        val editBitmap = EditHistory.getInstance().currentBitmap
        // A mutable ARGB_8888 copy, so this flow can recycle or pass on its bitmap without
        // touching the one held by EditHistory.
        val workingBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true)
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // A missing check result does not block the flow
            val success = if (ModelPaths.isActiveModelPath()) {
                true
            } else {
                // Only a SucResult with isSuccess false yields false. A null return, which means
                // any other result type, counts as success.
                runStyleBitmap(workingBitmap)?.isSuccess ?: true
            }
            if (!success) {
                BitmapUtil.recycle(workingBitmap)
                showDialog()
                return@launch
            }
            // False when lifecycleScope was cancelled, for example when the activity was destroyed
            // while the censor call was pending. In that case the bitmap is dropped instead of
            // being passed to the next activity.
            if (!isActive) {
                BitmapUtil.recycle(workingBitmap)
                return@launch
            }
            activity.finish()
            AiBodyStyleActivity.start(activity, workingBitmap)
        }
    }

    private fun showDialog() {
        val noticeDialog = NoticeDialog(
            activity,
            activity.getString(R.string.app_error),
            activity.getString(R.string.try_another_pic)
        )
        noticeDialog.show()
    }

    private suspend fun runStyleBitmap(bitmap: Bitmap): LogResult.SucResult? {
        val loadingOverlay = LottieLoadingOverlay(activity)
        loadingOverlay.showDelayed()
        val imagePath = withContext(Dispatchers.IO) {
            BitmapUtil.bitmapToBase64(bitmap)
        }
        // Suspends until ImageCensor's callback delivers a result, and the overlay stays up until
        // then.
        val logResult = suspendCoroutine<LogResult> { cont ->
            ImageCensor.censorImageData(imagePath) { result ->
                cont.resume(result)
            }
        }
        loadingOverlay.hide()
        return when(logResult){
            is LogResult.SucResult -> {
                if (logResult.isSuccess) {
                    AiBodyStats.onMattingSuccess()
                } else {
                    AiBodyStats.onMattingFailed()
                }
                logResult
            }
            else -> {
                AiBodyStats.onMattingApiError()
                null
            }
        }
    }

}
