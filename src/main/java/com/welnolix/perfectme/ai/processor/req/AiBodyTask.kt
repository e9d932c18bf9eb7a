/*
 * Drives an AI body project through a local state machine. Each execute call reads taskInfo.state
 * and schedules one step, and that step writes the next state, stamps updateTime, reports through
 * onAiPrjUpdate and calls notifyUpdate. Starting at 0, the path runs through 4 (fetch the model
 * image), 7 and 9, and ends at 15, which isReady treats as done; 30 counts as canceled. A non-zero
 * failCode makes execute schedule nothing more, and failures are reported to onTaskFailed instead
 * of onAiPrjUpdate.
 */
package com.welnolix.perfectme.ai.processor.req

import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import java.io.File
import java.util.Locale
import kotlin.random.Random
import com.welnolix.perfectme.util.BitmapUtils
import app.util2.ConfigHelper

class AiBodyTask(
    private val taskInfo: AiBodyPrj,
    private val onAiPrjUpdate: (AiBodyPrj) -> Unit,
    private val onTaskFailed: ((AiBodyPrj) -> Unit)?
) : ProcessRequest {

    override fun getProject(): AiBodyPrj = taskInfo

    override fun isReady(): Boolean {
        return taskInfo.state == 15
    }

    override fun isCanceled(): Boolean {
        return taskInfo.state == 30
    }

    override fun setListener(cancelResult: (Boolean) -> Unit) {
        // Cancelling needs no remote call here, so the callback is told at once that it succeeded.
        cancelResult.invoke(true)
    }

    override fun execute() {
        // Failed, canceled and finished projects are skipped, so calling execute again on any of
        // them does nothing.
        if (taskInfo.failCode != 0 || isCanceled() || isReady()) {
            return
        }
        // Any state not listed here leaves the project untouched.
        when (taskInfo.state) {
            0 -> scheduleStart()
            4 -> prepareModel(taskInfo.modelInfo)
            7 -> scheduleDone()
            9 -> scheduleProcessing()
            else -> idle()
        }
    }

    private fun scheduleStart() {
        postDelayed(200L) {
            taskInfo.state = 4
            taskInfo.updateTime = System.currentTimeMillis()
            onAiPrjUpdate(taskInfo)
            notifyUpdate()
        }
    }

    /**
     * A null or empty modelInfo fails the project with -1 before any download is tried; otherwise
     * the download starts from the main thread.
     */
    private fun prepareModel(modelInfo: String?) {
        if (modelInfo.isNullOrEmpty()) {
            markFailed(-1)
            return
        }
        postToMainThread {
            downloadModel(modelInfo)
        }
    }

    /**
     * Moves 9 to 15, the state isReady accepts, and sets shouldShowDot, as markFailed also does.
     */
    private fun scheduleProcessing() {
        postDelayed((Random.Default.nextLong() % 500L + 100L)) {
            taskInfo.state = 15
            taskInfo.shouldShowDot = true
            taskInfo.updateTime = System.currentTimeMillis()
            onAiPrjUpdate(taskInfo)
            notifyUpdate()
        }
    }

    /**
     * Moves 7 to 9 after a wait of nextLong() % 2000 + 2000 ms, so anywhere from 1 to 3999 ms.
     */
    private fun scheduleDone() {
        postDelayed((Random.Default.nextLong() % 2000L + 2000L)) {
            taskInfo.state = 9
            taskInfo.updateTime = System.currentTimeMillis()
            onAiPrjUpdate(taskInfo)
            notifyUpdate()
        }
    }

    private fun idle() {
        // no-op
    }

    private fun startModelDownload(
        targetPath: String,
        current: Long,
        total: Long,
        state: DownloadState2?
    ) {
        // Download callbacks are handed to the main thread before they touch taskInfo.
        postToMain {
            when (state) {
                DownloadState2.ING -> {
                    // Download covers the first half of the progress bar
                    val progress = (current * 1.0f / total * 100).toInt()
                    // Example: 300 of 1000 bytes gives 30, which is stored as 15, so the download
                    // alone never stores more than 50.
                    taskInfo.modelResDownloadProgress = progress / 2
                    onAiPrjUpdate(taskInfo)
                }
                DownloadState2.SUCCESS -> {
                    finishWithResult(targetPath)
                }
                else -> {
                    // Any other state, null included, fails the project.
                    markFailed(-1)
                }
            }
        }
    }

    private fun downloadModel(modelInfo: String) {
        val style = taskInfo.styleID
        val url = buildRemoteUrl(modelInfo, style)
        val targetPath = AiTaskStore.getModelPath(buildFileName(modelInfo, style))
        // A file already on disk skips the network, and progress is raised by the simulated steps
        // in advanceProgress instead.
        if (File(targetPath).exists()) {
            postToMain {
                advanceProgress(targetPath)
            }
            return
        }
        DownloadManager.getInstance().download(url, File(targetPath)) { _, current, total, state ->
            startModelDownload(targetPath, current, total, state)
        }
    }

    private fun buildRemoteUrl(modelInfo: String, style: String): String {
        return ConfigHelper.resolveText(
            "ai_body/model_res/${buildFileName(modelInfo, style)}"
        )
    }

    /**
     * Example: modelInfo "Pose.webp" and style "A1" give "pose_a1.jpg". The remote path and the
     * local file both use this name, so downloadModel finds a finished download again.
     */
    private fun buildFileName(modelInfo: String, style: String): String {
        return "${modelInfo.replace(".webp", "").lowercase(Locale.ROOT)}_${style.lowercase(Locale.ROOT)}.jpg"
    }

    private fun advanceProgress(targetPath: String) {
        val current = taskInfo.modelResDownloadProgress
        // Each call raises progress by 0 to 2, capped at 50, and a call that finds 50 finishes
        // instead. Example: 49 plus 2 is capped to 50, and the call after that finishes.
        val next = (current + Random.Default.nextInt(3)).coerceAtMost(50)
        if (current >= 50) {
            finishWithResult(targetPath)
            return
        }
        // The raise is applied after a random wait under 50 ms and is reported through
        // notifyUpdate.
        postDelayed(Random.Default.nextLong(50)) {
            taskInfo.modelResDownloadProgress = next
            onAiPrjUpdate(taskInfo)
            notifyUpdate()
        }
    }

    private fun finishWithResult(resultPath: String?) {
        if (resultPath.isNullOrEmpty()) {
            markFailed(-1)
            return
        }
        // The image's width and height are read from the file so the result carries its size;
        // state 7 then hands over to scheduleDone.
        val size = BitmapUtils.getImageSize(resultPath)
        taskInfo.resultInfo = AiResultInfo(resultPath, size.width, size.height)
        taskInfo.state = 7
        taskInfo.updateTime = System.currentTimeMillis()
        onAiPrjUpdate(taskInfo)
        notifyUpdate()
    }

    private fun markFailed(code: Int) {
        // Code 100 keeps the previous fail code
        if (code != 100) {
            taskInfo.failCode = code
        }
        // Unlike the success paths, failure reports through onTaskFailed rather than onAiPrjUpdate
        // and zeroes needTime; a non-zero failCode makes later execute calls return at once.
        taskInfo.shouldShowDot = true
        taskInfo.updateTime = System.currentTimeMillis()
        taskInfo.needTime = Second(0)
        onTaskFailed?.invoke(taskInfo)
        notifyUpdate()
    }
}
