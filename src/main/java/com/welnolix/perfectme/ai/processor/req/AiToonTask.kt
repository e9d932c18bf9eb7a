/*
 * Runs one cartoon-style image job as a state machine stored in the project's state field, where
 * each execute() call performs the single step that state selects. The source image is fitted to
 * model size and uploaded (0→3), submitted as a task (3→4), polled for queue and processing state
 * (4/5/6), polled for the result (7), downloaded and cropped (→9), and censored (→15 when passed).
 * Server callbacks return to the main thread, pass through handleServerBean or the result checks,
 * update the project and report it through onAiPrjUpdate. Any failure goes through handleFailure,
 * which also calls onResult.
 */
package com.welnolix.perfectme.ai.processor.req

import app.ai.queue.AiImageUtils
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import api.CloudApi
import com.welnolix.perfectme.util.BitmapUtils
import app.censor.ImageCensor
import app.censor.LogResult
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadImgBean
import app.talletor.TalleTorCancel
import app.talletor.TalleTorResult
import app.talletor.TalleTorStage
import app.talletor.TalleTorSubmit

/**
 * Owns a single AiToonPrj for its whole life and changes it in place; onAiPrjUpdate is called
 * after each successful state change, and onResult only from handleFailure.
 */
class AiToonTask(
    private val taskInfo: AiToonPrj,
    private val onAiPrjUpdate: (AiToonPrj) -> Unit,
    private val onResult: ((AiToonPrj) -> Unit)?,
) : ProcessRequest {

    /**
     * Always returns the project passed to the constructor, so every step reads and writes that
     * same object.
     */
    override fun getProject(): AiToonPrj = taskInfo

    // 15: 审核通过，任务完成
    override fun isReady(): Boolean = project.state == 15

    //是否被取消
    override fun isCanceled(): Boolean = project.state == 30

    // 拉取会员卡状态，失败时重试
    private fun retryCheckProCard(retry: Int) {
        // retry counts down by one on each failed fetch, so a start value of 5 allows at most five
        // fetches, with values 5, 4, 3, 2, 1.
        if (retry <= 0) {
            return
        }
        AiProCardManager.fetchProCardState(true) {
            onProCardCheck(retry, it)
        }
    }

    private fun onProCardCheck(retry: Int, bean: ServerBean) {
        postToWorkerThread {
            // Stops retrying on success and also on the add-pro-card-limit error; only other
            // failures fetch again.
            if (!bean.isSuc && !bean.isAddProCardLimitError) {
                retryCheckProCard(retry - 1)
            }
        }
    }

    // 取消排队中的任务
    override fun setListener(cancelResult: (success: Boolean) -> Unit) {
        postToMain {
            val cancel = TalleTorCancel()
            // taskId is non-null only once handleCommitted has run, so cancelling before
            // submission throws here.
            cancel.cancelTask(project.taskId!!, ProManager.isPro(), AiStateChecker.getStoredUserId()) {
                postToMain {
                    cancelResult.invoke(it.isSuc)
                }
            }
        }
    }

    override fun execute() {
        //nothing to do
        if (project.failCode != 0 || isCanceled || isReady) {
            return
        }
        // States 4, 5 and 6 all poll the queue stage; state 7 polls the result; states such as 1,
        // 2 or 8 only trigger an update.
        when (project.state) {
            0 -> {
                uploadSourceImage()
            }

            3 -> {
                submitToonTask()
            }

            4 -> {
                queryTaskState()
            }

            5 -> {
                queryTaskState()
            }

            6 -> {
                queryTaskState()
            }

            7 -> {
                queryToonTask()
            }

            9 -> {
                downloadResult()
            }

            else -> {
                onIdle()
            }
        }
    }

    private fun onIdle() {
        notifyUpdate()
    }

    // 按项目宽高比居中裁剪，结果覆盖原文件
    private fun cropToAspect(file: String?): String? {
        // Overwrites the downloaded file with a centre crop matching project.width:project.height,
        // and returns null for an empty path or any exception.
        if (file.isNullOrEmpty()) {
            return null
        }
        val loadScaledBitmap: Bitmap
        try {
            loadScaledBitmap = BitmapUtils.loadScaledBitmap(file)
            val aspectRatio: Float = project.width * 1.0f / project.height
            val imageWidth = loadScaledBitmap.getWidth()
            val imageHeight = loadScaledBitmap.getHeight()
            val imageAspectRatio = imageWidth * 1.0f / imageHeight
            val targetWidth: Int
            val targetHeight: Int
            // With a 1000x1000 project (ratio 1.0) and an 800x1200 image (ratio 0.667), width is
            // kept: target 800x800, taken from source rows 200 to 1000.
            if (aspectRatio > imageAspectRatio) {
                targetWidth = imageWidth
                targetHeight = (targetWidth / aspectRatio).toInt()
            } else {
                targetHeight = imageHeight
                targetWidth = (targetHeight * aspectRatio).toInt()
            }
            val croppedBitmap = Bitmap.createBitmap(
                targetWidth,
                targetHeight,
                Bitmap.Config.ARGB_8888
            )
            val destRect = Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight())

            val imgCenterX = imageWidth / 2f
            val imgCenterY = imageHeight / 2f

            val subWidthHalf = targetWidth / 2f
            val subHeightHalf = targetHeight / 2f

            // Centres the target rectangle on the image centre, so equal amounts are cut from both
            // sides of the axis being trimmed.
            val x1 = (imgCenterX - subWidthHalf).toInt()
            val y1 = (imgCenterY - subHeightHalf).toInt()
            val x2 = (imgCenterX + subWidthHalf).toInt()
            val y2 = (imgCenterY + subHeightHalf).toInt()

            val srcRect = Rect(x1, y1, x2, y2)

            val canvas = Canvas(croppedBitmap)
            canvas.drawBitmap(loadScaledBitmap, srcRect, destRect, null)
            BitmapUtils.saveBitmap(croppedBitmap, file)
            croppedBitmap.recycleBitmap()
            loadScaledBitmap.recycleBitmap()
            return file
        } catch (e: Exception) {
            return null
        }
    }

    // 处理失败的情况
    private fun handleFailure(failCode: Int) {
        // Code 100 is the success code used elsewhere, so it is never stored as failCode; every
        // other value, including -1, is stored and stops later execute() calls.
        if (failCode != 100) {
            project.failCode = failCode
        }
        AiToonTracker.apply {
            trackCardTaskFailed()
            // -1 marks a local failure (missing URL, data or file), so only other codes count as
            // server errors.
            if (failCode != -1) {
                trackCardTaskServerError()
            }
        }
        project.shouldShowDot = true
        project.updateTime = System.currentTimeMillis()
        // Clears the remaining-time estimate so no countdown is shown for a failed job.
        project.needTime = Second(0)
        onResult?.invoke(project)
        notifyUpdate()
    }

    // 服务端返回结果解包
    private fun handleServerBean(bean: ServerBean) {
        val data: Any? = bean.data
        // Replies that arrive after cancellation (state 30) are dropped without changing the
        // project.
        if (project.state == 30) {
            return  //ignore 已经取消需要抛弃结果
        }
        when (data) {
            is UploadImgBean -> {
                handleUploaded(data)
            }

            is CommitTaskBean -> {
                handleCommitted(data)
            }

            is AiToonTaskStateBean -> {
                handleTaskState(data)
            }

            else -> {
                // Any unexpected or missing payload ends the job with the server's result code.
                handleFailure(bean.resultCode)
            }
        }
    }

    // 上传源图
    private fun uploadSourceImage() {
        // Writes the model-sized copy to a per-project temp file; the source image is left
        // unchanged.
        val tmpOutPath = AiTaskStore.getTempFilePath(project.id, "tmpppp.jpg")
        val fitToModelSize = AiImageUtils.fitToModelSize(project.srcPath, tmpOutPath)
        // fitToModelSize returns [width, height]; these are kept so submitToonTask can send them
        // as canvas_resolution later, possibly in a later run.
        project.uploadHeight = fitToModelSize[1]
        project.uploadWidth = fitToModelSize[0]
        val projectId = "/cydelin"
        CloudApi.downloadRawFile("talletor", projectId, tmpOutPath) {
            postToMain {
                handleServerBean(it as ServerBean)
                notifyUpdate()
            }
        }
    }

    //源图上传成功
    private fun handleUploaded(bean: UploadImgBean) {
        val fileUrl = bean.fileUrl
        // Without a URL the task cannot be submitted, so this is treated as a local failure.
        if (fileUrl == null) {
            handleFailure(-1)
            return
        }
        project.state = 3
        project.onlineUrl = fileUrl
        onAiPrjUpdate.invoke(project)
    }

    private fun submitToonTask() {
        val prj = project
        // Throws if the project's styleID has no stored parameters.
        val params = AiToonRepository.findParams(project.styleID)!!
        var map: Map<String, Any?> = params.toMap()
        map = map as MutableMap<String, Any?>
        // The upload size saved in uploadSourceImage is placed into the extraArgs JSON string, for
        // example [768, 1024].
        map["extraArgs"] = """
            {
                "version": 1,
                "canvas_resolution": [${project.uploadWidth}, ${project.uploadHeight}]
            }
        """.trim()
        postToMain {
            val talleTorSubmit = TalleTorSubmit()
            // Submits prj.onlineUrl, which handleUploaded set before moving the state to 3.
            talleTorSubmit.submit(
                prj.onlineUrl, AiStateChecker.getStoredUserId(), ProManager.isPro(), 1,
                mutableListOf(), map
            ) { commitBean ->
                postToMain {
                    handleServerBean(commitBean as ServerBean)
                    notifyUpdate()
                }
            }
        }
    }

    //任务派发成功
    private fun handleCommitted(bean: CommitTaskBean) {
        AiToonTracker.apply {
            if (project.fromMoreStyle) {
                trackStyleSubmit(project.styleID)
            } else {
                trackStyleClickSubmit(project.styleID)
            }
            trackCardTaskSubmitSuccess()
            trackCardTaskDeduct()
        }
        // From here taskId is set, which the stage poll, result query and cancel all require.
        project.state = 4
        project.taskId = bean.taskId
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    //更新任务排队/处理状态
    private fun handleTaskState(bean: AiToonTaskStateBean) {
        // A "none" stage means queueing and processing are over, so the next execute() fetches the
        // result (7); otherwise the job is processing (6) or waiting in the queue (5).
        project.state = when {
            bean.isNoneState -> 7

            bean.isProcessing -> 6

            else -> 5
        }
        project.waitingPos = bean.pos
        project.updateTime = System.currentTimeMillis()
        // needTimeFrom records when the estimate was received, so the remaining time can be
        // measured from that moment.
        project.needTime = Second(bean.sec)
        project.needTimeFrom = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
    }

    private fun queryTaskState() {
        val talleTorStage = TalleTorStage()
        talleTorStage.submitStage(project.taskId!!) {
            postToMain {
                handleServerBean(it as ServerBean)
            }
            // Runs whatever the reply was, so polling repeats about once a second while the state
            // stays at 4, 5 or 6.
            postDelayed(1000) {
                notifyUpdate()
            }
        }
    }

    private fun queryToonTask() {
        val taskId = project.taskId!!
        val queryResult = TalleTorResult()
        queryResult.queryResult(
            taskId, AiStateChecker.getStoredUserId(), ProManager.isPro()
        ) {
            val result = it.data as ToonTaskGroupResBean?
            val data = result?.results?.get(taskId)
            // A batch-level error is checked before the per-task entry, and each path posts its
            // handling to the main thread.
            if (it.resultCode != 100) {
                postToMain {
                    handleFailure(it.resultCode)
                }
                return@queryResult
            }
            if (data == null) {
                postToMain {
                    handleFailure(-1)
                }
                return@queryResult
            }
            val code = data.resultCode
            val suc = code == 100
            val resultData = data.data
            // A task-level error also resets the job to the upload state through handleResultCode.
            if (!suc) {
                postToMain {
                    handleResultCode(code)
                }
                return@queryResult
            }
            if (resultData == null) {
                postToMain {
                    handleNullData()
                }
                return@queryResult
            }

            val resultUrl = resultData.resultUrl
            val state = resultData.enhanceState
            // 0: 仍在处理中，稍后再查
            if (state == 0) {
                // An enhanceState of 0 leaves the state at 7, so the update one second later makes
                // the next execute() query again.
                postDelayed(1000) {
                    notifyUpdate()
                }
            } else if (resultUrl.isNullOrEmpty()) {
                // A finished task that has no URL is a local failure (-1).
                postToMain {
                    handleEmptyResult()
                }
            } else {
                AiImageUtils.downloadForRequest(
                    this,
                    resultUrl,
                    "ai_toon",
                ) {
                    // Cropping runs in the download callback before the main thread is posted, so
                    // a failed download or crop arrives as null.
                    val file = cropToAspect(it)
                    postToMain {
                        handleResultUrl(file)
                    }
                }
            }
        }
    }

    private fun handleResultCode(code: Int) {
        // Clears the uploaded URL and goes back to state 0, so any new attempt has to upload the
        // source again.
        project.state = 0
        project.onlineUrl = null
        handleFailure(code)
    }

    private fun handleNullData() {
        handleFailure(-1)
    }

    private fun handleEmptyResult() {
        handleFailure(-1)
    }

    //处理返回的结果
    private fun handleResultUrl(file: String?) {
        // A null path from a failed download or crop ends the job with -1.
        if (file.isNullOrEmpty()) {
            handleFailure(-1)
            return
        }

        // The saved image already has the project's aspect ratio, so the project's width and
        // height are stored as its size.
        project.resultInfo = AiResultInfo(
            file,
            project.width, project.height
        )
        project.state = 9
        project.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(project)
        notifyUpdate()
    }

    // 审核结果图
    private fun downloadResult() {

        // The image is checked from its local file path, which handleResultUrl stored.
        ImageCensor.censorImageFile(project.resultInfo.imgPath) {
            postToMain {
                handleDownloadResult(it)
                notifyUpdate()
            }
        }
    }

    private fun handleDownloadResult(logResult: LogResult) {
        if (logResult is LogResult.SucResult) {
            handleUploadState(logResult.isSuccess)
        } else {
            // Any result other than SucResult counts as a pass, so only an explicit rejection
            // fails the job.
            handleUploadState(true)
        }
    }

    //文件检测状态
    private fun handleUploadState(suc: Boolean) {
        if (suc) {
            //审核通过
            AiToonTracker.trackCardTaskSuccess()
            project.state = 15
            project.shouldShowDot = true
            onAiPrjUpdate.invoke(project)
        } else {
            AiToonTracker.trackCardTaskFailedGraph()
            project.apply {
                // A rejected image clears the result's online source and sets isCensorFailed
                // before the failure is reported.
                state = 0
                onlineUrl = null
                isCensorFailed = true
            }
            handleFailure(-702)
            // Rechecks the pro card state, allowing up to five fetches, after a rejection.
            retryCheckProCard(5)
        }
    }

    companion object
}
