/*
 * Drives one body-style AI project through a numbered state machine kept in project.state. Each
 * execute call performs the single step for the current state: packing and sending the source
 * image and mask, submitting the style job, polling queue status, fetching and rescaling the
 * result, or running a censor check on it. Step callbacks mutate the project on the main thread
 * and report it through onAiPrjUpdate. They then call notifyUpdate, which saves the project and
 * hands the request back to TaskScheduler. Failures go through setFailure, which records failCode
 * and invokes onFinished; a nonzero failCode, state 30 or state 15 make execute do nothing.
 */
package com.welnolix.perfectme.ai.processor.req

import android.graphics.Bitmap

import app.ai.queue.AiImageUtils
import app.censor.ImageCensor
import app.censor.LogResult
import app.talletor.TalleTorCancel
import app.talletor.TalleTorResult
import app.talletor.TalleTorStage
import app.talletor.TalleTorSubmit2
import com.welnolix.perfectme.util.BitmapUtils
import app.util6.FileUtils

import api.CloudApi

import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.recycleBitmap

import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadImgBean

/**
 * taskInfo is mutated in place and returned by getProject. onAiPrjUpdate receives it after each
 * successful transition. The optional onFinished is invoked only from setFailure.
 */
class BodyProcessRequest(
    private val taskInfo: AiBodyPrj,
    private val onAiPrjUpdate: (AiBodyPrj) -> Unit,
    private val onFinished: ((AiBodyPrj) -> Unit)?
) : ProcessRequest {

    /**
     * State 15 is set only when the censor check passes.
     */
    override fun isReady(): Boolean =
        project.state == 15

    override fun getProject(): AiBodyPrj = taskInfo

    /**
     * Cancels the remote task for project.taskId on the main thread and posts the server's success
     * flag back to cancelResult on the main thread. It requires taskId to be non-null, which holds
     * only after a commit response has been applied.
     */
    override fun setListener(cancelResult: (Boolean) -> Unit) {
        postToMain {
            val cancel = TalleTorCancel()
            cancel.cancelTask(
                project.taskId!!,
                ProManager.isPro(),
                AiStateChecker.getStoredUserId()
            ) {
                postToMain {
                    cancelResult.invoke(it.isSuc)
                }
            }
        }
    }

    /**
     * 需要异步处理的任务
     */
    override fun execute() {
        // Any recorded failure, a cancelled project or a finished one stops further steps, so
        // repeated refreshes are harmless once the task ends.
        if (project.failCode != 0 || isCanceled || isReady) {
            return
        }
        // States 1, 2, 8 and anything above 9 fall through to refreshStatus.
        when (project.state) {
            0 -> {
                startTask()
            }

            3 -> {
                prepareToonRequest()
            }

            // All three states poll the same stage endpoint; applyTaskState picks the next of 5, 6
            // or 7.
            4,             //commitApi返回 还未查询状态
            5,             //已进入服务器队列
            6 -> {         //服务器运行中
                queryTaskState()
            }

            7 -> {         //服务器返回任务已完成,但仍需等待下载图片
                queryTaskResult()
            }

            9 -> {
                downloadResultImage()
            }

            else -> {
                // States with no network step only persist the project.
                refreshStatus()
            }
        }
    }

    override fun saveProject() {
        AiTaskRunner.saveTask(this)
    }

    override fun isCanceled(): Boolean =
        project.state == 30

    override fun postToMain(runnable: Runnable) {
        AiTaskRunner.runOnMain(this, runnable)
    }

    override fun postDelayed(delayTime: Long, runnable: Runnable) {
        AiTaskRunner.runDelayed(this, delayTime, runnable)
    }

    override fun notifyUpdate() {
        AiTaskRunner.refreshTask(this)
    }

    private fun startTask() {
        // Decoding, scaling and zipping happen on a worker thread; every project mutation is
        // posted back to main.
        postToWorkerThread {
            val zipStorePath = packSourceZip()
            if (zipStorePath == null) {
                postToMain { setFailure(-1) }
                return@postToWorkerThread
            }
            // The callback result is cast to ServerBean and dispatched. An UploadImgBean payload
            // moves the project to state 3.
            CloudApi.downloadFile(
                "talletor",
                "/talletor",
                zipStorePath,
                "zip"
            ) {
                postToMain {
                    applyServerResponse(it as ServerBean)
                    notifyUpdate()
                }
            }
        }
    }

    // 缩放原图并与蒙版打包为zip，失败返回null
    private fun packSourceZip(): String? {
        // Both temp files are keyed by project id, so concurrent projects do not overwrite each
        // other's archives.
        val finalSrcImgPath =
            AiTaskStore.getTempFilePath(project.id, "src_640.jpg")

        val zipStorePath = AiTaskStore.getTempFilePath(project.id, "tmp.zip")
        val scaledBmp = BitmapUtils.loadScaledBitmap(project.srcInfo.imgPath)
        if (!scaledBmp.isUsable()) {
            return null
        }
        val desiredSize = 640
        // This scales to fit 640 by 640 as BitmapUtils.scaleBitmap defines. If it fails, the
        // loaded bitmap is recycled and null is returned.
        val cachedSmallBitmap = BitmapUtils.scaleBitmap(scaledBmp, desiredSize, desiredSize)
        if (!cachedSmallBitmap.isUsable()) {
            scaledBmp.recycleBitmap()
            return null
        }
        // scaleBitmap may return its input; recycling only a distinct original keeps the bitmap
        // about to be saved alive.
        if (cachedSmallBitmap != scaledBmp) {
            scaledBmp.recycleBitmap()
        }
        val saveSucc = BitmapUtils.saveBitmapToFile(cachedSmallBitmap, finalSrcImgPath)
        cachedSmallBitmap.recycleBitmap()
        if (!saveSucc) {
            return null
        }
        // The archive holds the scaled source image and the mask file at project.maskPath; a false
        // zip result yields null and a -1 failure.
        val zipFiles = FileUtils.zipFiles(
            arrayOf(finalSrcImgPath, project.maskPath),
            zipStorePath
        )
        if (zipFiles) {
            return zipStorePath
        }
        return null
    }

    private fun prepareToonRequest() {
        val prj = project
        // Missing style parameters fail with -1 before any network call.
        val params = AiToonRepository.findParams(project.styleID) ?: run {
            setFailure(-1)
            return
        }
        postToMain {
            // This submits the upload URL stored by applyUploadResult along with the style's body
            // parameters. A CommitTaskBean reply moves the project to state 4 with its taskId.
            TalleTorSubmit2().submit(
                prj.onlineUrl,
                AiStateChecker.getStoredUserId(),
                ProManager.isPro(),
                1,
                emptyList(),
                params.toBodyParams(),
            ) { bean ->
                postToMain {
                    applyServerResponse(bean)
                    notifyUpdate()
                }
            }
        }
    }

    private fun queryTaskState() {
        // The stage reply is applied on main. A refresh is also scheduled after 1000 ms regardless
        // of the reply, so polling continues until the state reaches 7 or fails.
        TalleTorStage().submitStage(project.taskId!!) {
            postToMain {
                applyServerResponse(it as ServerBean)
            }
            postDelayed(1000L) {
                notifyUpdate()
            }
        }
    }

    private fun queryTaskResult() {
        val taskId = project.taskId!!
        TalleTorResult().queryResult(
            taskId,
            AiStateChecker.getStoredUserId(),
            ProManager.isPro()
        ) { serverBean ->
            val groupBean = serverBean.data as? ToonTaskGroupResBean
            // The per-task entry is looked up by taskId in the group's results map. A missing
            // group or entry yields null and fails with -1 below.
            val taskResBean = groupBean?.let { groupBean.results?.get(taskId) }
            val resultCode = serverBean.resultCode
            // The overall response must carry 100 before the per-task entry is examined.
            if (resultCode != 100) {
                postToMain { setFailure(serverBean.resultCode) }
                return@queryResult
            }
            val res = taskResBean?.data
            if (res == null) {
                postToMain { setFailure(-1) }
                return@queryResult
            }
            val suc = taskResBean.resultCode == 100
            val resultUrl = res.resultUrl
            // If the per-task code is not 100, the project is reset to state 0 and its upload URL
            // is cleared. For example, per-task code 200 gives failCode 200 and also counts as a
            // server issue.
            if (!suc) {
                postToMain {
                    project.state = 0
                    project.onlineUrl = null
                    setFailure(taskResBean.resultCode)
                }
                return@queryResult
            }
            val enhanceState = res.enhanceState
            // An enhanceState of 0 changes nothing and refreshes after one second, so execute
            // reruns queryTaskResult.
            if (enhanceState == 0) {
                postDelayed(1000L) {
                    notifyUpdate()
                }
                return@queryResult
            }
            if (resultUrl.isNullOrEmpty()) {
                postToMain { setFailure(-1) }
                return@queryResult
            }
            // uploadZip receives the non-empty result URL.
            uploadZip(resultUrl)
        }
    }

    private fun uploadZip(zipPath: String) {
        // AiImageUtils fetches the URL for this request under the given tag. The returned local
        // path is rescaled inside that callback, and only the outcome is applied on main.
        AiImageUtils.downloadForRequest(
            this,
            zipPath,
            "ai_toon"
        ) { fgZip ->
            val oriImagePath = scaleSourceImage(fgZip)
            postToMain { applyResultImage(oriImagePath) }
        }
    }

    private fun downloadResultImage() {
        // This runs the censor check on the local result image stored by applyResultImage in state
        // 9.
        ImageCensor.censorImageFile(project.resultInfo.imgPath) {
            postToMain {
                handleDownloadState(it)
                notifyUpdate()
            }
        }
    }

    private fun handleDownloadState(result: LogResult?) {
        // Only a SucResult whose isSuccess is false fails the check; any other result, including
        // null, is treated as passing.
        if (result is LogResult.SucResult) {
            val censorPass = result.isSuccess
            handleCensorResult(censorPass)
        } else {
            //没检测到 也视为成功
            handleCensorResult(true)
        }
    }

    private fun handleCensorResult(censorPass: Boolean) {
        if (censorPass) {
            AiBodyStats.onTaskProcessSuccess()
            // State 15 makes isReady true and stops further execute steps.
            project.state = 15
            project.shouldShowDot = true
            project.updateTime = System.currentTimeMillis()
            onAiPrjUpdate.invoke(project)
        } else {
            AiBodyStats.onTaskFailedYellowImage()
            // A censor failure resets to state 0, flags isCensorFailed and fails with -1, so it is
            // not counted as a server issue.
            project.state = 0
            project.isCensorFailed = true
            setFailure(-1)
            retryAddProCard()
        }
    }

    /**
     * Refetches the pro card state until it succeeds or hits the add limit, at most five times by
     * default. The fetches run with remainTime 5, 4, 3, 2 and 1; a call with 0 returns before
     * fetching.
     */
    private fun retryAddProCard(remainTime: Int = 5) {
        if (remainTime <= 0) {
            return
        }
        AiProCardManager.fetchProCardState(true) {
            postToMainThread {
                if (!it.isSuc && !it.isAddProCardLimitError) {
                    retryAddProCard(remainTime - 1)
                }
            }
        }
    }

    /**
     * Resizes the fetched image to the source's original width and height and overwrites the same
     * file. A null or empty path, or any exception, returns null, which applyResultImage turns
     * into a -1 failure.
     */
    private fun scaleSourceImage(originMatchPath: String?): String? {
        if (originMatchPath.isNullOrEmpty()) {
            return null
        }
        try {
            val origBitmap = BitmapUtils.loadScaledBitmap(originMatchPath)
            val desiredW = project.srcInfo.width
            val desiredH = project.srcInfo.height
            val scaledBitmap =
                Bitmap.createScaledBitmap(origBitmap, desiredW, desiredH, true)
            // createScaledBitmap may return its input when sizes already match, so only a distinct
            // original is recycled.
            if (scaledBitmap != origBitmap) {
                BitmapUtils.recycleSafely(origBitmap)
            }
            BitmapUtils.saveBitmapToFile(scaledBitmap, originMatchPath)
            scaledBitmap.recycleBitmap()
            return originMatchPath
        } catch (throwable: Exception) {
            return null
        }
    }

    private fun setFailure(code: Int) {
        // A code of 100 never overwrites failCode. Any other code is stored, which makes execute
        // stop.
        if (code != 100) {
            project.failCode = code
        }
        val stats = AiBodyStats
        stats.onTaskProcessFailed()
        // Only -1 marks a locally detected failure. For example, setFailure(-1) records only
        // onTaskProcessFailed, while setFailure(500) also records a server issue.
        if (code != -1) {//服务器返回失败
            stats.onTaskFailedServerIssue()
        }
        project.updateTime = System.currentTimeMillis()
        project.needTime = Second(0)
        project.shouldShowDot = true
        onFinished?.invoke(project)
        // This saves through TaskScheduler.save without the refresh that notifyUpdate also
        // requests.
        saveProject()
    }

    private fun applyServerResponse(serverBean: ServerBean) {
        val bean = serverBean.data

        // Replies that arrive after cancellation (state 30) are dropped without touching the
        // project.
        if (project.state == 30) {
            return
        }
        when (bean) {
            is UploadImgBean -> {
                applyUploadResult(bean)
            }

            is CommitTaskBean -> {
                applyCommitResult(bean)
            }

            is AiToonTaskStateBean -> {
                applyTaskState(bean)
            }

            else -> {
                // Any other payload, including null data, fails with the server's resultCode.
                setFailure(serverBean.resultCode)
            }
        }
    }

    private fun applyUploadResult(bean: UploadImgBean) {
        val fileUrl = bean.fileUrl
        if (fileUrl == null) {
            setFailure(-1)
            return
        }
        // State 3 makes the next execute submit the style job using this URL.
        project.state = 3
        project.onlineUrl = fileUrl
        onAiPrjUpdate.invoke(project)
    }

    private fun applyCommitResult(bean: CommitTaskBean) {
        val body = AiBodyStats
        body.onStyleSubmitClick(project.styleName)
        body.onTaskSubmitSuccess()
        body.onTaskSubmitDeduct()
        // State 4 plus the server taskId lets the next execute start stage polling.
        project.state = 4
        project.taskId = bean.taskId
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    private fun applyTaskState(bean: AiToonTaskStateBean) {
        // For example, a bean that is neither idle nor processing maps to state 5, with its queue
        // position and estimated seconds counted from now.
        val state = when {
            bean.isNoneState -> 7
            bean.isProcessing -> 6
            else -> 5
        }
        project.state = state
        project.waitingPos = bean.pos
        project.updateTime = System.currentTimeMillis()
        project.needTime = Second(bean.sec)
        project.needTimeFrom = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    /**
     * On a null or empty path this fails with -1. Otherwise it records the image size, moves to
     * state 9 and refreshes, so the next execute runs the censor check.
     */
    private fun applyResultImage(saveImagePath: String?) {
        if (saveImagePath.isNullOrEmpty()) {
            setFailure(-1)
            return
        }
        val size = BitmapUtils.getImageSize(saveImagePath)
        project.resultInfo = AiResultInfo(saveImagePath, size.width, size.height)
        project.state = 9
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
        notifyUpdate()
    }

    private fun refreshStatus() {
        // Only persists the project, with no further step.
        saveProject()
    }

    companion object

}
