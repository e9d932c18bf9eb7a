/*
 * Drives one hair-edit AI project through a state machine keyed on project.state, doing one step
 * per execute() call. State 0 zips the source, mask and optional guide images and uploads them
 * alongside the raw source. State 3 submits the task, states 4 to 6 poll the queue, and state 7
 * fetches the result, crops and composites it, then moves to 9. State 9 runs the image check,
 * which ends in 15 (ready) or a failure. Server callbacks apply their changes to the shared
 * project through postToMain, and a nonzero failCode or state 30 (canceled) blocks further steps.
 */
package com.welnolix.perfectme.ai.processor.req

import api.CloudApi
import com.welnolix.perfectme.util.BitmapUtils
import app.censor.ImageCensor
import app.censor.LogResult
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadImgBean
import app.util6.FileUtils
import app.ai.queue.AiImageUtils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import ai.request.ResolutionPicker
import ai.request.toRequestMap
import app.talletor.TalleTorCancel
import app.talletor.TalleTorMapSubmit
import app.talletor.TalleTorResult
import app.talletor.TalleTorStage

/**
 * onAiPrjUpdate is called after each intermediate state change. The optional onFinished fires only
 * through finishWithCode, so a run that reaches state 15 never invokes it.
 */
class AiHairTaskProcessor(
    private val taskInfo: AiHairPrj,
    private val onAiPrjUpdate: (proj: AiHairPrj) -> Unit,
    private val onFinished: ((proj: AiHairPrj) -> Unit)?
) : ProcessRequest {

    override fun getProject(): AiHairPrj = taskInfo

    // State 15: the result passed the image check and can be shown
    override fun isReady(): Boolean {
        return project.state == 15
    }

    /**
     * Despite the name, no listener is stored: this sends a cancel request for the current taskId
     * and reports bean.isSuc on the main thread. taskId must already be set, which happens at
     * state 4 and later.
     */
    override fun setListener(cancelResult: (Boolean) -> Unit) {
        postToMain {
            cancelToonTask(cancelResult)
        }
    }

    /**
     * A recorded failure or a canceled or ready project makes this a no-op. State 2 and any
     * unlisted state, such as 1 or 8, only call notifyUpdate.
     */
    override fun execute() {
        if (project.failCode != 0) {
            return
        }
        if (isCanceled() || isReady) {
            return
        }
        when (project.state) {
            0 -> {
                startPromptUpload()
            }
            3 -> {
                submitImageTask()
            }
            4, 5, 6 -> {
                queryTaskStatus()
            }
            7 -> {
                queryToonTask()
            }
            9 -> {
                downloadResultImage()
            }
            2 -> {
                finishTask()
            }
            else -> {
                finishTask()
            }
        }
    }

    // State 30: the task was canceled
    override fun isCanceled(): Boolean {
        return project.state == 30
    }

    private fun startPromptUpload() {
        // Archive building and both uploads run in the application scope off the caller's thread.
        // Only the result handling is moved back to the main thread.
        ApplicationScope.getScope().launch {
            val zipPath = prepareUploadArchive()
            if (zipPath == null) {
                postToMain {
                    finishWithCode(-1)
                }
                return@launch
            }
            // The archive and the raw source image are sent concurrently. Each callback is bridged
            // into a suspend call, so the bean must be delivered exactly once or the coroutine
            // stays suspended.
            val zipRequest = async {
                suspendCoroutine<ServerBean> { cont ->
                    CloudApi.downloadFile(
                        "talletor",
                        "/talletor",
                        zipPath,
                        "zip"
                    ) { bean ->
                        cont.resume(bean as ServerBean)
                    }
                }
            }
            val imageRequest = async {
                suspendCoroutine<ServerBean> { cont ->
                    CloudApi.downloadRawFile(
                        "talletor",
                        "/talletor",
                        project.srcPath
                    ) { bean ->
                        cont.resume(bean as ServerBean)
                    }
                }
            }

            // Both requests are awaited before either is checked. The archive result is checked
            // first, so its error wins when both fail.
            val zipUploadBean = zipRequest.await()
            val originalImgBean = imageRequest.await()
            postToMain {
                if (!zipUploadBean.isSuc) {
                    handleBean(zipUploadBean)
                    notifyUpdate()
                    return@postToMain
                }
                if (!originalImgBean.isSuc) {
                    handleBean(originalImgBean)
                    notifyUpdate()
                    return@postToMain
                }
                // The raw image URL is kept as promptImgUrl. handleBean on the archive bean then
                // moves the project to state 3 and stores that bean's fileUrl as onlineUrl.
                val srcUrl = (originalImgBean.data as UploadImgBean?)?.fileUrl
                if (srcUrl == null) {
                    finishWithCode(-1)
                    notifyUpdate()
                    return@postToMain
                }
                project.promptImgUrl = srcUrl
                handleBean(zipUploadBean)
                notifyUpdate()
            }
        }
    }

    private fun queryToonTask() {
        // The force unwrap relies on onTaskCommitted having stored a taskId before state 7 is
        // reached.
        val taskId = project.taskId!!
        TalleTorResult().queryResult(taskId, AiStateChecker.getStoredUserId(), ProManager.isPro()) { bean ->
            val data = bean.data as ToonTaskGroupResBean?
            val result = data?.results?.get(taskId)
            // The outer resultCode covers the query call itself. The per-task resultCode inside
            // results is checked separately below.
            if (bean.resultCode != 100) {
                postToMain {
                    finishWithCode(bean.resultCode)
                }
                return@queryResult
            }
            val resultData = result?.data
            if (result == null || resultData == null) {
                postToMain {
                    finishWithCode(-1)
                }
                return@queryResult
            }
            val resultCode = result.resultCode
            val isToonSuc = resultCode == 100
            val resultUrl = resultData.resultUrl
            // A failed task is reset to state 0 with no uploaded URL. finishWithCode still sets
            // failCode, so execute will not restart it.
            if (!isToonSuc) {
                postToMain {
                    project.state = 0
                    project.onlineUrl = null
                    finishWithCode(resultCode)
                }
                return@queryResult
            }
            val enhanceState = resultData.enhanceState
            // An enhanceState of 0 means the result is not final yet, so the same query runs again
            // after one second.
            if (enhanceState != null && enhanceState == 0) {
                postDelayed(1000) {
                    notifyUpdate()
                }
                return@queryResult
            }
            if (resultUrl.isNullOrEmpty()) {
                postToMain {
                    finishWithCode(-1)
                }
                return@queryResult
            }
            requestToonProcessing(resultUrl)
        }
    }

    private fun submitImageTask() {
        val submitParam = project.param
        if (submitParam == null) {
            finishWithCode(-1)
            return
        }
        // Both URLs come from state 0 and are force-unwrapped here: onlineUrl is from the archive
        // upload and promptImgUrl from the raw image.
        submitParam.params["promptImg"] = project.onlineUrl!!
        submitParam.params["imgTagUrl"] = project.promptImgUrl!!
        // The ratio sent is an index chosen by ResolutionPicker from the source width and height.
        submitParam.params["ratio"] = ResolutionPicker.instance.getClosestIndex(project.srcInfo.width, project.srcInfo.height)
        postToMain {
            TalleTorMapSubmit().submitMap(submitParam.toRequestMap().toMutableMap()) { bean ->
                postToMain {
                    handleBean(bean as ServerBean)
                    notifyUpdate()
                }
            }
        }
    }

    private fun queryTaskStatus() {
        val taskId = project.taskId!!
        // Each stage reply is applied on the main thread. The next poll is scheduled one second
        // later whatever the reply was, and polling ends only when the state leaves 4 to 6.
        TalleTorStage().submitStage(taskId) { bean ->
            postToMain {
                handleBean(bean as ServerBean)
            }
            postDelayed(1000) {
                notifyUpdate()
            }
        }
    }

    private fun downloadResultImage() {
        ImageCensor.censorImageFile(project.resultInfo.imgPath) {
            postToMain {
                applyImageDecision(it)
                notifyUpdate()
            }
        }
    }

    private fun finishTask() {
        notifyUpdate()
    }

    private fun handleBean(bean: ServerBean) {
        val data = bean.data
        // Replies that arrive after a cancel (state 30) are dropped so they cannot revive the
        // task.
        if (project.state == 30) {
            return
        }
        if (data is UploadImgBean) {
            applyUploadedUrl(data)
        } else if (data is CommitTaskBean) {
            onTaskCommitted(data)
        } else if (data is AiToonTaskStateBean) {
            updateToonState(data)
        } else {
            // Any reply without one of the three known payloads, including a failed reply with
            // null data, ends the task with that reply's resultCode.
            finishWithCode(bean.resultCode)
        }
    }

    private fun cancelToonTask(cancelResult: (Boolean) -> Unit) {
        TalleTorCancel().cancelTask(
            project.taskId!!,
            ProManager.isPro(),
            AiStateChecker.getStoredUserId()
        ) { bean ->
            postToMain {
                cancelResult.invoke(bean.isSuc)
            }
        }
    }

    /**
     * Only a SucResult can fail the check. Any other LogResult is treated as passing.
     */
    private fun applyImageDecision(it: LogResult) {
        if (it is LogResult.SucResult) {
            setCensorResult(it.isSuccess)
            return
        }
        setCensorResult(true)
    }

    private fun processToonImage(path: String?): String? {
        if (path.isNullOrEmpty()) {
            return null
        }
        try {
            // The downloaded file is cropped in place to the source aspect ratio. For example, a
            // 1080x1920 source gives 0.5625. A crop exception yields null, which applyResultPath
            // turns into failure code -1.
            AiImageUtils.cropToRatio(path, path, 1f * project.srcInfo.width / project.srcInfo.height)
        } catch (e: Exception) {
            return null
        }
        val maskPath = project.maskPath
        val originPath = project.srcPath
        // The cropped output is composited with the original image and mask, and the returned path
        // becomes the result image.
        return AiImageUtils.composeEffectFromPaths(project.id, originPath, maskPath, path)
    }

    private fun finishWithCode(code: Int) {
        // A code of 100 marks success and leaves failCode at 0. Any other code is stored, which
        // makes later execute calls return immediately.
        if (code != 100) {
            project.failCode = code
        }
        project.updateTime = System.currentTimeMillis()
        project.needTime = Second(0)
        project.shouldShowDot = true
        onFinished?.invoke(project)
        notifyUpdate()
    }

    /**
     * Calls fetchProCardState at most 5 times, on the worker thread. It stops early on success or
     * on an add-limit error.
     */
    private fun retryAddProCard(remainRetryCount: Int = 5) {
        if (remainRetryCount <= 0) {
            return
        }
        AiProCardManager.fetchProCardState(true) {
            postToWorkerThread {
                if (!it.isSuc && !it.isAddProCardLimitError) {
                    retryAddProCard(remainRetryCount - 1)
                }
            }
        }
    }

    private fun setCensorResult(isSuc: Boolean) {
        if (isSuc) {
            project.state = 15
            project.shouldShowDot = true
            project.updateTime = System.currentTimeMillis()
            onAiPrjUpdate.invoke(project)
        } else {
            // A rejected image sends the project back to state 0 with isCensorFailed set and code
            // -1. It then retries the pro-card fetch.
            project.state = 0
            project.isCensorFailed = true
            finishWithCode(-1)
            retryAddProCard()
        }
    }

    /**
     * The archive always holds image.jpg and mask.png. It adds dict_src.jpg when either controlNet
     * list is non-empty and dict_mask.jpg only when controlNetParams1 is non-empty. Returns null
     * when there is no param or zipping fails.
     */
    private fun prepareUploadArchive(): String? {
        val submitParam = project.param ?: return null
        val hasDict = submitParam.controlNetParams1.isNotEmpty() || submitParam.controlNetParams2.isNotEmpty()
        val dictPath = if (hasDict) {
            resolveSourcePath(project)
        } else {
            null
        }
        val dictMaskPath = if (submitParam.controlNetParams1.isNotEmpty()) {
            project.maskPath
        } else {
            null
        }
        val zipPath = AiTaskStore.getTempFilePath(project.id, "tmp_upload.zip")
        // A leftover archive from an earlier attempt is removed so stale entries are not zipped
        // again.
        if (File(zipPath).exists()) {
            FileUtils.deletePath(zipPath)
        }
        val itemPaths = mutableListOf<String>()
        val tempSrcPath = AiTaskStore.getTempFilePath(project.id, "image.jpg")
        itemPaths.add(tempSrcPath)
        FileUtils.copyFile(project.srcPath, tempSrcPath)
        val tempMaskPath = AiTaskStore.getTempFilePath(project.id, "mask.png")
        itemPaths.add(tempMaskPath)
        FileUtils.copyFile(project.maskPath, tempMaskPath)

        if (!dictPath.isNullOrEmpty()) {
            val tmp = AiTaskStore.getTempFilePath(project.id, "dict_src.jpg")
            itemPaths.add(tmp)
            FileUtils.copyFile(dictPath, tmp)
        }
        if (!dictMaskPath.isNullOrEmpty()) {
            val tmp2 = AiTaskStore.getTempFilePath(project.id, "dict_mask.jpg")
            itemPaths.add(tmp2)
            FileUtils.copyFile(dictMaskPath, tmp2)
        }
        // The temporary copies are deleted whether or not zipping succeeded. Only the zip path
        // survives.
        val toZip = FileUtils.zipFiles(itemPaths.toTypedArray(), zipPath)
        itemPaths.forEach {
            FileUtils.deletePath(it)
        }
        return if (toZip) {
            zipPath
        } else {
            null
        }
    }

    private fun requestToonProcessing(resultUrl: String) {
        // Processing runs in the download callback before switching to the main thread, so the
        // crop and composite are done before the project is touched.
        AiImageUtils.downloadForRequest(this, resultUrl, "ai_toon") {
            val processed = processToonImage(it)
            postToMain {
                applyResultPath(processed)
            }
        }
    }

    private fun applyResultPath(processed: String?) {
        if (processed.isNullOrEmpty()) {
            finishWithCode(-1)
            return
        }
        // Dimensions are read from the composited file and stored with its path. State 9 then
        // triggers the image check on the next step.
        val imageSize = BitmapUtils.getImageSize(processed)
        project.resultInfo = AiResultInfo(
            processed,
            imageSize.width,
            imageSize.height
        )
        project.state = 9
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
        notifyUpdate()
    }

    /**
     * Uses the cnImagePathMode path when both the mode and its path are present, and otherwise
     * falls back to the source image.
     */
    private fun resolveSourcePath(prj: AiHairPrj): String {
        val cnImagePathMode = prj.cnImagePathMode
        if (cnImagePathMode != null) {
            val path = cnImagePathMode.path
            if (path != null) {
                return path
            }
        }
        return prj.srcPath
    }

    private fun applyUploadedUrl(data: UploadImgBean) {
        val srcUrl = data.fileUrl
        if (srcUrl == null) {
            finishWithCode(-1)
            return
        }
        // State 3 makes the next execute call submit the task using this URL.
        project.state = 3
        project.onlineUrl = srcUrl
        onAiPrjUpdate.invoke(project)
    }

    private fun onTaskCommitted(data: CommitTaskBean) {
        // Pro-card state is refreshed from the commit reply before the project moves to 4, where
        // polling starts.
        AiProCardManager.updateFromState(data.procards)
        project.state = 4
        project.taskId = data.taskId
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    private fun updateToonState(data: AiToonTaskStateBean) {
        // isNoneState takes precedence and jumps straight to result fetching (7). A processing
        // task gets 6, and anything else counts as still waiting (5).
        project.state = if (data.isNoneState) {
            7
        } else if (data.isProcessing) {
            6
        } else {
            5
        }
        project.waitingPos = data.pos
        project.updateTime = System.currentTimeMillis()
        // needTime is the server's remaining seconds, counted from the needTimeFrom timestamp set
        // just below.
        project.needTime = Second(data.sec)
        project.needTimeFrom = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    companion object
}
