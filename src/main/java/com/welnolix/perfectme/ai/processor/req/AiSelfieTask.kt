/*
 * Drives one AI selfie project through a numbered state machine: execute reads project.state and
 * runs one step, and each step writes the next state onto the shared AiSelfiePrj and calls
 * notifyUpdate so execute runs again. The path is zip source and mask (0), upload zip and original
 * in parallel (1), commit the task (3), poll the queue stage (4–6), poll the result (7), download
 * and crop (8), censor (10), post-render (11), ending at 15 on success. Server replies go through
 * handleServerResult, which dispatches on the response data type. Failures go through failTask,
 * which sets failCode so later execute calls stop. onAiPrjUpdate receives progress updates, and
 * onResult is invoked only from failTask.
 */
package com.welnolix.perfectme.ai.processor.req

import analytics.events.EventLogger
import api.CloudApi
import app.censor.ImageCensor
import app.censor.LogResult
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.params.toCommitParam
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.flow.ApplicationScope
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadImgBean
import app.ai.queue.AiImageUtils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.util6.Logger
import app.aiprofile.render.PostRenderer
import app.talletor.TalleTorCancel
import app.talletor.TalleTorResult
import app.talletor.TalleTorStage
import app.talletor.TalleTorSubmitWithImgTag
import app.util6.FileUtils

/**
 * taskInfo is mutated in place by every step, so onAiPrjUpdate and onResult always receive the
 * same instance with its latest state.
 */
class AiSelfieTask(
    private val taskInfo: AiSelfiePrj,
    private val onAiPrjUpdate: (AiSelfiePrj) -> Unit,
    private val onResult: ((AiSelfiePrj) -> Unit)?,
) : ProcessRequest {

    override fun getProject(): AiSelfiePrj = taskInfo

    override fun isReady(): Boolean {
        return project.isComplete
    }

    /**
     * Despite its name, this cancels the server task and reports the reply's isSuc to
     * cancelResult; taskId!! throws if the project was never committed (taskId is set in
     * onCommitted).
     */
    override fun setListener(cancelResult: (b: Boolean) -> Unit) {
        postToMain {
            val talleTorCancel = TalleTorCancel()
            val taskId = project.taskId!!
            talleTorCancel.cancelTask(
                taskId,
                ProManager.isPro(),
                AiStateChecker.getStoredUserId()
            ) { b: ServerBean ->
                postToMain { cancelResult.invoke(b.isSuc) }
            }
        }
    }

    override fun execute() {
        // A nonzero failCode, a cancel or a completed project stops the chain, so notifyUpdate
        // after failTask does not restart any step.
        if (project.failCode != 0) return
        if (isCanceled()) return
        if (isReady()) return
        when (project.state) {
            0 -> prepareUploadZip()
            1 -> uploadSource()
            3 -> processOnline()
            4,
            5,
            6 -> {
                queryStatus()
            }
            7 -> {
                queryTaskStatus()
            }
            8 -> downloadResult()
            10 -> {
                startDownload()
            }
            11 -> {
                checkPostRenderParam()
            }
            else -> {
                releaseTask()
            }
        }
    }

    // 查询任务状态
    private fun queryTaskStatus() {
        val talleTorResult = TalleTorResult()
        val taskId = project.taskId!!

        talleTorResult.queryResult(
            taskId,
            AiStateChecker.getStoredUserId(),
            ProManager.isPro()
        ) { b: ServerBean -> this.handleToonResult(taskId, b) }
    }

    private fun handleToonResult(taskId: String, serverBean: ServerBean) {
        val group = serverBean.data as ToonTaskGroupResBean?
        val taskRes = group?.results?.get(taskId)
        // The group-level resultCode is checked first, and 100 is the success value; only then is
        // the per-task entry looked up by taskId.
        if (serverBean.resultCode != 100) {
            postToMain { failTask(serverBean.resultCode) }
            return
        }
        val resData = taskRes?.data
        if (resData == null) {
            postToMain { failTask(-1) }
            return
        }
        val resultCode = taskRes.resultCode
        val resultUrl = resData.resultUrl
        // A per-task failure resets state to 0 and clears onlineUrl, so a resumed task would zip
        // and upload again rather than reuse the old URL.
        if (resultCode != 100) {
            postToMain {
                project.state = 0
                project.onlineUrl = null
                failTask(resultCode)
            }
            return
        }
        // 增强仍在进行中时，延迟后再次查询
        if (resData.enhanceState != 0) {
            if (!resultUrl.isNullOrEmpty()) {
                postToMain {
                    project.updateTime = System.currentTimeMillis()
                    project.state = 8
                    project.downloadUrl = resultUrl
                    notifyUpdate()
                }
                return
            }
            postToMain { failTask(-1) }
            return
        }
        // enhanceState 0 leaves state at 7, so the delayed notifyUpdate makes execute poll
        // queryResult again after one second.
        postDelayed(1000L) { notifyUpdate() }
    }

    // 检查后处理接口参数
    private fun checkPostRenderParam() {
        val taskParam = AiSelfieRepository.getTaskParam(project.styleId)
        // postRenderId is null when the repository has no param for styleId, and it is passed to
        // downloadStyle as is.
        val styleId = taskParam?.postRenderId
        AiProfileManager.downloadStyle(styleId) {
            fetchPageList(styleId, it)
        }
    }

    private fun fetchPageList(styleId: String?, success: Boolean) {
        if (!success) {
            postToMain { failTask(-1) }
            return
        }
        val renderItems = AiProfileManager.loadRenderStates(styleId)
        postToMain {
            PostRenderer.getInstance().submitRender(project.id, renderItems.toMutableList()) { rendered ->
                val results = rendered?.toResultInfos() ?: emptyList()
                postToMain {
                    applyResultList(results)
                    notifyUpdate()
                }
            }
        }
    }

    private fun startDownload() {
        val imgPath = project.downloadInfo.imgPath
        // imgPath is the cropped download stored by onDownloaded; an empty path fails here before
        // the censor runs.
        if (imgPath.isEmpty()) {
            failTask(-1)
            return
        }
        ImageCensor.censorImageFile(imgPath) { o: LogResult ->
            this.onImageLoaded(o)
        }
    }

    override fun isCanceled(): Boolean {
        return project.isCanceled
    }

    private fun onImageLoaded(o: LogResult) {
        postToMain {
            this.handleImageResult(o)
            // 图片检测完成后，通知更新
            notifyUpdate()
        }
    }

    /**
     * Called with the censor verdict: a pass moves to post-render (11), and a failure resets to 0,
     * fails with -703 and retries the pro-card state fetch.
     */
    private fun onUploadDone(suc: Boolean) {
        if (suc) {
            project.state = 11
            onAiPrjUpdate.invoke(project)
            // 图片审核通过后，通知更新
            notifyUpdate()
        } else {
            project.state = 0
            project.onlineUrl = null
            failTask(-703)
            retryAddProCard()
        }
    }

    /**
     * Retries fetchProCardState up to 5 times, counting down on each call, and stops early on
     * success or when the reply is the add-pro-card limit error.
     */
    private fun retryAddProCard(retryTimes: Int = 5) {
        if(retryTimes <= 0) return
        
        AiProCardManager.fetchProCardState(true) { api: ServerBean ->
            postToWorkerThread {
                if (!api.isSuc && !api.isAddProCardLimitError) {
                    retryAddProCard(retryTimes - 1)
                }
            }
        }
    }

    /**
     * Only a SucResult can reject the image; any other LogResult is treated as a pass.
     */
    private fun handleImageResult(o: LogResult) {
        if (o is LogResult.SucResult) {
            onUploadDone(o.isSuccess)
        } else {
            onUploadDone(true)
        }
    }

    /**
     * Commit success stores the server's card state and taskId and moves to 4, where queryStatus
     * starts polling; notifyUpdate is left to the caller.
     */
    private fun onCommitted(data: CommitTaskBean) {
        AiSelfieTracker.trackEvent("扣卡任务_成功提交")
        AiSelfieTracker.trackEvent("扣卡任务_成功提交_扣卡")

        AiProCardManager.updateFromState(data.procards)

        val commitFrom = project.taskFromEvent
        if (commitFrom != null) {
            EventLogger.logEventPair("save_page", commitFrom + "_" + project.styleId + "_任务上传")
        }

        project.state = 4
        project.taskId = data.taskId
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    /**
     * The response type picks the step: UploadImgBean after upload, CommitTaskBean after commit,
     * AiToonTaskStateBean while polling. Any other data, including null on error, fails with the
     * server resultCode.
     */
    private fun handleServerResult(b: ServerBean) {
        val data = b.data
        Logger.logInfo(LOG_TAG, "handleServerResult: $b")
        if (data is UploadImgBean) {
            onUploaded(data)
        } else if (data is CommitTaskBean) {
            onCommitted(data)
        } else if (data is AiToonTaskStateBean) {
            onToonState(data)
        } else {
            failTask(b.resultCode)
        }
    }

    private fun releaseTask() {
        // 处理链路结束，结束此任务
        notifyUpdate()
    }

    private fun cleanupUpload() {
        FileUtils.deleteFile(project.uploadInfo.imgPath)
    }

    /**
     * Moves to state 3 with the zip's URL so processOnline can commit; the local zip is no longer
     * needed and is deleted.
     */
    private fun onUploaded(t: UploadImgBean) {
        val url = t.fileUrl
        if (url == null) {
            failTask(-1)
            return
        }


        project.state = 3
        project.onlineUrl = url
        onAiPrjUpdate.invoke(project)

        postToMainThread {
            this.cleanupUpload()
        }
    }

    private fun onDownloaded(path: String?) {
        if (path.isNullOrEmpty()) {
            failTask(-1)
            return
        }

        // The result is cropped to the source aspect ratio, so the source width and height are
        // recorded as its size.
        project.downloadInfo =
            AiResultInfo(path, project.srcInfo.width, project.srcInfo.height)
        project.state = 10
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)

        // 图片下载完成后，通知更新
        notifyUpdate()
    }

    private fun onToonState(t: AiToonTaskStateBean) {
        // isNoneState maps to 7 (query the result), isProcessing to 6, and anything else to 5;
        // both 5 and 6 keep polling through queryStatus.
        project.state = if (t.isNoneState) {
            7
        } else if (t.isProcessing) {
            6
        } else {
            5
        }
        project.waitingPos = t.pos
        project.updateTime = System.currentTimeMillis()
        // needTimeFrom records when the server's seconds estimate was received.
        project.needTime = Second(t.sec)
        project.needTimeFrom = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    private fun prepareUploadZip() {
        postToMainThread {
            // 打包
            // 1.创建zip路径
            val zipPath = AiTaskStore.getTempFilePath(project.id, "tmp_selfie_upload.zip")
            // A stale zip from an earlier attempt is removed so zipFiles starts from an empty
            // path.
            if (File(zipPath).exists()) {
                FileUtils.deleteFile(zipPath)
            }
            // 2. 待打包文件
            val files = arrayOfNulls<String>(2)
            val src = AiTaskStore.getTempFilePath(project.id, "dict_src.jpg")
            files[0] = src

            val mask = AiTaskStore.getTempFilePath(project.id, "dict_mask.jpg")
            files[1] = mask

            // Only the source's fitted width and height are kept, and they become the upload size;
            // the mask's return value is not used.
            val whSrc = AiImageUtils.fitToModelSize(project.srcPath, src)
            AiImageUtils.fitToModelSize(project.maskInfo.imgPath, mask)

            val success = FileUtils.zipFiles(files, zipPath)

            // The fitted temp copies are deleted whether or not zipping succeeded; only the zip is
            // kept for state 1.
            FileUtils.deleteFile(src)
            FileUtils.deleteFile(mask)

            if (!success) {
                postToMain {
                    failTask(-1)
                }
                return@postToMainThread
            }

            postToMain {
                project.state = 1

                project.uploadInfo = AiResultInfo(zipPath, whSrc[0], whSrc[1])
                project.updateTime = System.currentTimeMillis()
                onAiPrjUpdate.invoke(project)

                // 图片打包完成后，通知更新
                notifyUpdate()
            }
        }
    }

    private fun uploadSource() {
        val imgPath = project.uploadInfo.imgPath
        // A missing zip sends the project back to state 0 and fails with -1.
        if (imgPath.isEmpty() || !File(imgPath).exists()) {
            project.state = 0
            failTask(-1)
            return
        }
        // Both uploads start at once and are awaited together, so the main-thread block runs only
        // after both replies are in.
        ApplicationScope.getScope().launch {
            // 并行上传压缩包和原图
            val zipUpload = async {
                suspendCoroutine<ServerBean> { cont ->
                    CloudApi.downloadFile("talletor", "/talletor", imgPath, "zip") { cont.resume(it as ServerBean) }
                }
            }
            val srcUpload = async {
                suspendCoroutine<ServerBean> { cont ->
                    CloudApi.downloadRawFile("talletor", "/pic2text", project.srcPath) { cont.resume(it as ServerBean) }
                }
            }
            val zipResult = zipUpload.await()
            val srcResult = srcUpload.await()
            postToMain {
                // The zip failure is reported before the original's; handleServerResult then fails
                // with that reply's resultCode unless its data is a known type.
                if (!zipResult.isSuc) {
                    handleServerResult(zipResult)
                    notifyUpdate()
                    return@postToMain
                }
                if (!srcResult.isSuc) {
                    handleServerResult(srcResult)
                    notifyUpdate()
                    return@postToMain
                }
                val originUrl = (srcResult.data as UploadImgBean?)?.fileUrl
                if (originUrl == null) {
                    failTask(-1)
                    notifyUpdate()
                    return@postToMain
                }
                // The original's URL is saved before the zip reply is handled, because
                // handleServerResult moves to state 3 and commitOnline sends both URLs.
                project.onlineOriginUrl = originUrl
                handleServerResult(zipResult)
                notifyUpdate()
            }
        }
    }

    private fun processOnline() {
        val mOnlineUrl = project.onlineUrl
        // Committing needs the zip URL from onUploaded and a style to look up task params; without
        // either the task fails with -1.
        if (mOnlineUrl.isNullOrEmpty() || project.styleId.isEmpty()) {
            failTask(-1)
            return
        }
        postToMainThread {
            this.commitOnline()
        }
    }

    private fun commitOnline() {
        val taskParam = AiSelfieRepository.getTaskParam(project.styleId)
        postToMain {
            // A style with no stored task param fails with -1 before anything is submitted.
            if (taskParam == null) {
                val code = -1
                failTask(code)
                return@postToMain 
            }
            val param = taskParam.toCommitParam(project)
            val talleTorSubmitWithImgTag = TalleTorSubmitWithImgTag()
            talleTorSubmitWithImgTag.submit(
                project.onlineUrl,
                project.onlineOriginUrl,
                AiStateChecker.getStoredUserId(),
                ProManager.isPro(),
                1,
                emptyList(),
                param,
            ) { b: ServerBean ->
                postToMain {
                    handleServerResult(b)
                    // 接口结果处理完成后，通知更新
                    notifyUpdate()
                }
            }
        }
    }

    private fun downloadResult() {
        val url = project.downloadUrl
        if (url.isNullOrEmpty()) {
            // Without a result URL the project resets to 0 and clears onlineUrl before failing.
            project.state = 0
            project.onlineUrl = null
            failTask(-1)
            return
        }
        AiImageUtils.downloadForRequest(
            this,
            url,
            "ai_selfie"
        ) { this.resizeAsync(it) }
    }

    private fun resizeAsync(path: String?) {
        postToMainThread {
            val resizedPath: String? = resizeImage(path)
            postToMain {
                onDownloaded(
                    resizedPath
                )
            }
        }
    }

    private fun resizeImage(path: String?): String? {
        if (path.isNullOrEmpty()) return null

        // 裁剪成原图的比例
        val srcRatio = project.srcInfo.width * 1f / project.srcInfo.height
        AiImageUtils.cropToRatio(path, path, srcRatio)

        return path
    }

    private fun queryStatus() {
        val talleTorStage = TalleTorStage()
        val taskId = project.taskId!!
        // The reply is handled and, independently, notifyUpdate is scheduled one second later, so
        // polling repeats while state stays in 4–6.
        talleTorStage.submitStage(taskId) { b ->
            postToMain {
                this.handleServerResult(b as ServerBean)
            }
            postDelayed(1000L) {
                // 处理完成后，通知更新
                notifyUpdate()
            }
        }
    }

    private fun failTask(code: Int) {
        // 100 is the success code, so failTask(100) still records the time and notifies but leaves
        // failCode at 0, and execute is not blocked.
        if (code != 100) {
            project.failCode = code
        }
        project.shouldShowDot = true
        project.updateTime = System.currentTimeMillis()
        // needTime is zeroed so no waiting estimate remains after a failure.
        project.needTime = Second(0)

        onResult?.invoke(project)

        // -702 and -703 (the censor rejection from onUploadDone) are tracked as a content failure,
        // -1 adds no extra event, and every other code is tracked as a server failure.
        if (code == -702 || code == -703) {
            AiSelfieTracker.trackEvent("扣卡任务_处理失败_黄图")
        } else if (code != -1) {
            AiSelfieTracker.trackEvent("扣卡任务_处理失败_服务器问题")
        }
        AiSelfieTracker.trackEvent("扣卡任务_处理失败")

        Logger.logException(LOG_TAG, RuntimeException("fail to: $code"))

        notifyUpdate()
    }

    private fun applyResultList(list: List<AiResultInfo>) {
        if (list.isEmpty()) {
            // An empty render result sets state 8 before failing; the failCode set by failTask
            // keeps execute from downloading again.
            project.state = 8
            failTask(-1)
        } else {
            AiSelfieTracker.trackEvent("扣卡任务_处理成功")

            val commitFrom = project.taskFromEvent
            if (commitFrom != null) {
                EventLogger.logEventPair(
                    "save_page",
                    commitFrom + "_" + project.styleId + "_任务成功"
                )
            }

            project.state = 15
            // Only the first rendered result is kept as resultInfo.
            project.resultInfo = list[0]
            project.shouldShowDot = true
            project.needTime = Second(0)
            project.updateTime = System.currentTimeMillis()
            onAiPrjUpdate.invoke(project)
        }
    }

    companion object {
        private const val LOG_TAG: String = "SelfieTaskReq"

    }
}
