/*
 * Runs one AI clothes-change job as a state machine stored in taskInfo.state, moving a project
 * from a local source image to a censored, composed result. Each execute call picks one step from
 * the current state: zip and send the inputs, submit the job, poll its queue state, fetch the
 * result, or censor the saved image. Server and censor callbacks are posted to the main thread,
 * where handleResponse and the other handlers update taskInfo, report it through onAiPrjUpdate and
 * call notifyUpdate. Failures go through failWithCode, which sets failCode so that execute stops
 * acting.
 */
package com.welnolix.perfectme.ai.processor.req

import app.ai.queue.AiImageUtils
import analytics.events.EventLogger
import app.censor.ImageCensor
import app.censor.LogResult
import api.CloudApi
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.params.AiToonParams
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.welnolix.perfectme.bean.ai.toon.ToonTaskResBean
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadImgBean
import com.welnolix.perfectme.util.BitmapUtils
import app.util6.FileUtils
import app.talletor.TalleTorCancel
import app.talletor.TalleTorResult
import app.talletor.TalleTorStage
import app.talletor.TalleTorSubmit2

class ClothesAiTask(
    private val taskInfo: AiClothesPrj,
    private val onAiPrjUpdate: (AiClothesPrj) -> Unit,
    private val onFailed: ((AiClothesPrj) -> Unit)?
) : ProcessRequest {

    companion object {
        /**
         * Delay before notifyUpdate is posted while polling, both after each queue-state query and
         * while the result's enhanceState is still 0.
         */
        private const val POLL_INTERVAL_MS = 1000L
        /**
         * Number of pro card fetch attempts started after the result image fails censoring.
         */
        private const val MAX_RETRY_COUNT = 5
    }

    /**
     * Runs on a worker thread, keeping bitmap decoding, saving and zipping off the main thread.
     */
    private fun startProcessing() = postToWorkerThread { submitUploadRequest() }

    private fun submitUploadRequest() {
        val zipPath = buildZipPath()
        // Any failure in buildZipPath gives a null path; the -1 failure is posted to the main
        // thread.
        if (zipPath == null) {
            postToMainThread { failWithUnknownError() }
            return
        }
        // Sends the zip with CloudApi.downloadFile under "talletor"; the callback casts its
        // response to ServerBean.
        CloudApi.downloadFile("talletor", "/talletor", zipPath, "zip") { response ->
            onUploadResponse(response as ServerBean)
        }
    }

    private fun failWithUnknownError() = failWithCode(-1)

    private fun onUploadResponse(response: ServerBean) = postToMainThread {
        processUploadResponse(response)
    }

    private fun processUploadResponse(response: ServerBean) {
        handleResponse(response)
        notifyUpdate()
    }

    private fun handleResponse(response: ServerBean) {
        val data = response.data
        // State 30 is the cancelled state, so responses that arrive after a cancel leave the
        // project unchanged.
        if (taskInfo.state == 30) return
        // Picks the step from the payload type: an upload gives state 3, a commit gives state 4, a
        // queue state gives 5, 6 or 7. Any other payload fails with the server's resultCode, and a
        // code of 100 leaves failCode at its old value.
        when (data) {
            is UploadImgBean -> handleUploadResponse(data)
            is CommitTaskBean -> handleCommitResponse(data)
            is AiToonTaskStateBean -> handleStateResponse(data)
            else -> failWithCode(response.resultCode)
        }
    }

    private fun dispatchNext() = notifyUpdate()

    private fun handleUploadResponse(data: UploadImgBean) {
        val url = data.fileUrl
        if (url == null) {
            failWithCode(-1)
            return
        }
        taskInfo.state = 3
        taskInfo.onlineUrl = url
        onAiPrjUpdate.invoke(taskInfo)
    }

    private fun handleCommitResponse(data: CommitTaskBean) {
        taskInfo.state = 4
        taskInfo.taskId = data.taskId
        taskInfo.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(taskInfo)
    }

    private fun handleStateResponse(data: AiToonTaskStateBean) {
        // State 7 (no queue state) leads execute to pollToonTask, while 6 (processing) and 5
        // (waiting) lead it to query the queue again.
        taskInfo.state = when {
            data.isNoneState -> 7
            data.isProcessing -> 6
            else -> 5
        }
        taskInfo.waitingPos = data.pos
        taskInfo.updateTime = System.currentTimeMillis()
        // needTime holds the server's estimate in seconds, and needTimeFrom marks when that
        // countdown starts.
        taskInfo.needTime = Second(data.sec)
        taskInfo.needTimeFrom = System.currentTimeMillis()
        onAiPrjUpdate.invoke(taskInfo)
    }

    private fun loadResultImage() {
        ImageCensor.censorImageFile(taskInfo.resultInfo.imgPath) { result -> onResultImageResponse(result) }
    }

    private fun onResultImageResponse(result: LogResult) = postToMainThread {
        processResultImageResponse(result)
    }

    private fun processResultImageResponse(result: LogResult) {
        handleSaveResponse(result)
        notifyUpdate()
    }

    private fun handleSaveResponse(result: LogResult) {
        if (result is LogResult.SucResult) {
            taskInfo.onSaveResult(result.isSuccess)
            return
        }
        // Censor results other than SucResult are treated as a pass.
        taskInfo.onSaveResult(true)
    }

    private fun queryTaskState() {
        // The taskId must already have been stored by handleCommitResponse before states 4 to 6
        // are reached.
        val taskId = taskInfo.taskId!!
        TalleTorStage().submitStage(taskId) { response ->
            onQueryResponse(response as ServerBean)
        }
    }

    private fun onQueryResponse(response: ServerBean) {
        postToMainThread { processQueryResponse(response) }
        // The delayed notifyUpdate is posted for every query response, whatever it holds, because
        // processQueryResponse does not notify by itself.
        postDelayed(POLL_INTERVAL_MS) { notifyUpdate() }
    }

    private fun processQueryResponse(response: ServerBean) {
        handleResponse(response)
    }

    private fun startClothesSubmit() {
        val prj = taskInfo
        // When no params exist for the style, the failure runs at once on the calling thread, and
        // no request is sent.
        val param = AiToonRepository.findParams(taskInfo.styleID)
        if (param == null) {
            failWithUnknownError()
            return
        }
        postToMainThread {
            submitClothesRequest(prj, param)
        }
    }

    private fun submitClothesRequest(prj: AiClothesPrj, param: AiToonParams) {
        // Sends the uploaded file URL, the stored user id, the pro flag, the value 1, an empty
        // list and the style's clothes params.
        TalleTorSubmit2().submit(
            prj.onlineUrl,
            AiStateChecker.getStoredUserId(),
            ProManager.isPro(),
            1,
            emptyList(),
            param.toClothesParams()
        ) { response -> onClothesSubmitResponse(response) }
    }

    private fun onClothesSubmitResponse(response: ServerBean) = postToMainThread {
        processClothesSubmitResponse(response)
    }

    private fun processClothesSubmitResponse(response: ServerBean) {
        EventLogger.logEventPair("save_page", "AI换衣服_成功提交")
        handleResponse(response)
        notifyUpdate()
    }

    private fun pollToonTask() {
        val taskId = taskInfo.taskId!!
        TalleTorResult().queryResult(taskId, AiStateChecker.getStoredUserId(), ProManager.isPro()) { response ->
            onToonTaskResponse(taskId, response)
        }
    }

    private fun onToonTaskResponse(taskId: String, response: ServerBean) {
        // The group response holds results keyed by task id, so only this task's entry is read.
        val result: ToonTaskResBean? = (response.data as ToonTaskGroupResBean?)?.results?.get(taskId)
        // The outer resultCode is checked before the per-task entry, and any value other than 100
        // fails with that code.
        if (response.resultCode != 100) {
            postToMainThread { failWithBalanceLack(response) }
            return
        }
        val resData: ToonTaskResBean.Data = result?.data ?: run {
            postToMainThread { failWithUnknownError() }
            return
        }
        val resultCode = result.resultCode
        val success = (resultCode == 100)
        val outputUrl = resData.resultUrl
        if (!success) {
            postToMainThread { failWithTaskNotFinished(resultCode) }
        } else {
            val enhanceState = resData.enhanceState
            // An enhanceState of null or any non-zero value counts as finished and starts the
            // download, while 0 waits one poll interval.
            if (enhanceState == null || enhanceState != 0) {
                if (outputUrl.isNullOrEmpty()) {
                    postToMainThread { failWithUnknownError() }
                } else downloadResult(outputUrl)
            } else {
                // enhanceState 0: check again after the poll interval
                postDelayed(POLL_INTERVAL_MS) { notifyUpdate() }
            }
        }
    }

    private fun failWithBalanceLack(response: ServerBean) = failWithCode(response.resultCode)

    private fun failWithTaskNotFinished(resultCode: Int) {
        // Rewinds to state 0 and clears the uploaded URL, so if failCode is later reset to 0, the
        // next run starts again from the zip upload.
        taskInfo.state = 0
        taskInfo.onlineUrl = null
        failWithCode(resultCode)
    }

    private fun buildZipPath(): String? {
        // All three files sit in this project's temp folder, keyed by taskInfo.id.
        val inputDictPath = AiTaskStore.getTempFilePath(taskInfo.id, "dict_image.jpg")
        val inputImagePath = AiTaskStore.getTempFilePath(taskInfo.id, "image.jpg")
        val zipPath = AiTaskStore.getTempFilePath(taskInfo.id, "tmp.zip")
        val img = BitmapUtils.loadScaledBitmap(taskInfo.srcInfo.imgPath)
        if (img.isUsable()) {
            // The same scaled bitmap is written under both names. Because && short-circuits, the
            // second save is skipped when the first one fails.
            val hasCopy =
                BitmapUtils.saveBitmapToFile(img, inputImagePath) && BitmapUtils.saveBitmapToFile(img, inputDictPath)
            // The bitmap is recycled only after both saves, since both of them read from it.
            img.recycleBitmap()
            if (!hasCopy) {
                return null
            }
        } else {
            return null
        }
        // The mask file goes into the zip next to the two image copies, and the zip is returned
        // only if zipping succeeds.
        return if (FileUtils.zipFiles(
                arrayOf(inputDictPath, inputImagePath, taskInfo.maskPath),
                zipPath
            )
        ) zipPath else null
    }

    private fun downloadResult(url: String) =
        AiImageUtils.downloadForRequest(this, url, "ai_toon") { result ->
            onDownloadResponse(result)
        }

    private fun onDownloadResponse(result: String?) {
        // Cropping and composing run on the download callback's thread, and only the resulting
        // path is handed to the main thread.
        val composePath = buildComposeImage(result)
        postToMainThread { onResultComposed(composePath) }
    }

    private fun buildComposeImage(result: String?): String? {
        if (result.isNullOrEmpty()) return null
        try {
            // Crops the downloaded file in place to the source's aspect ratio. For example, a
            // 1080x1440 source gives a ratio of 0.75, so the output is cut to 3:4.
            AiImageUtils.cropToRatio(
                result,
                result,
                taskInfo.srcInfo.width * 1f / taskInfo.srcInfo.height
            )
        } catch (e: Exception) {
            // A crop exception returns null, which onResultReady turns into a -1 failure.
            return null
        }
        val maskPath = taskInfo.maskPath
        val srcPath = taskInfo.srcPath
        // Combines the source image, the mask and the cropped output into the final image, whose
        // path is returned.
        return AiImageUtils.composeEffectFromPaths(
            taskInfo.id,
            srcPath,
            maskPath,
            result
        )
    }

    private fun onResultComposed(composePath: String?) = onResultReady(composePath)

    private fun onResultReady(path: String?) {
        if (path.isNullOrEmpty()) {
            failWithUnknownError()
            return
        }
        val size = BitmapUtils.getImageSize(path)
        taskInfo.resultInfo = AiResultInfo(path, size.width, size.height)
        // State 9 leads the next execute to censor the composed image.
        taskInfo.state = 9
        taskInfo.updateTime = System.currentTimeMillis()
        onAiPrjUpdate.invoke(taskInfo)
        notifyUpdate()
    }

    override fun getProject(): AiClothesPrj = taskInfo

    override fun isCanceled(): Boolean = taskInfo.state == 30

    /**
     * State 15 is reached only after the result passes censoring in onSaveResult.
     */
    override fun isReady(): Boolean = taskInfo.state == 15

    /**
     * Cancels the server task on the main thread and passes response.isSuc to the callback. It
     * needs a taskId that is already set.
     */
    override fun setListener(cancelResult: (Boolean) -> Unit) {
        postToMainThread {
            cancelTask(cancelResult)
        }
    }

    private fun cancelTask(listener: (Boolean) -> Unit) {
        val taskId = taskInfo.taskId!!
        TalleTorCancel().cancelTask(taskId, ProManager.isPro(), AiStateChecker.getStoredUserId()) { response ->
            onCancelResponse(listener, response)
        }
    }

    private fun onCancelResponse(listener: (Boolean) -> Unit, response: ServerBean) =
        postToMainThread { processCancelResponse(listener, response) }

    private fun processCancelResponse(listener: (Boolean) -> Unit, response: ServerBean) {
        listener.invoke(response.isSuc)
    }

    override fun execute() {
        // A recorded failure, a cancel or a finished result stops all further steps.
        if (taskInfo.failCode != 0 || isCanceled() || isReady()) {
            return
        }
        // States 4, 5 and 6 all query the queue, and states such as 2 or unknown values only
        // notify again.
        when (taskInfo.state) {
            0 -> startProcessing()
            2 -> dispatchNext()
            4, 5, 6 -> queryTaskState()
            3 -> startClothesSubmit()
            7 -> pollToonTask()
            9 -> loadResultImage()
            else -> dispatchNext()
        }
    }

    /**
     * The count bounds the fetches, so starting at 5 gives at most five calls.
     */
    private fun retryRequest(count: Int) {
        if (count <= 0) {
            return
        }
        AiProCardManager.fetchProCardState(true) { response ->
            onCardResponse(count, response)
        }
    }

    private fun onCardResponse(count: Int, response: ServerBean) = postToMainThread {
        processCardResponse(count, response)
    }

    private fun processCardResponse(count: Int, response: ServerBean) {
        handleCardResponse(count, response)
    }

    private fun handleCardResponse(count: Int, response: ServerBean) {
        // Retries only when the fetch failed for a reason other than the add-pro-card limit.
        // Success or the limit error stops the chain.
        if (!response.isSuc && !response.isAddProCardLimitError) {
            retryRequest(count - 1)
        }
    }

    /**
     * Applies the censor verdict. A pass makes the project ready (state 15) and shows the dot,
     * while a rejection rewinds to state 0, flags isCensorFailed and fails with -1.
     */
    private fun AiClothesPrj.onSaveResult(isSuc: Boolean) {
        if (isSuc) {
            EventLogger.logEventPair("save_page", "AI换衣服_成功提交")
            state = 15
            shouldShowDot = true
            updateTime = System.currentTimeMillis()
            onAiPrjUpdate.invoke(this)
        } else {
            state = 0
            isCensorFailed = true
            failWithCode(-1)
            // Runs after failWithCode, so the pro card fetches start once the failure has already
            // been reported.
            retryRequest(MAX_RETRY_COUNT)
        }
    }

    private fun failWithCode(code: Int) {
        // A code of 100 is not stored in failCode, so such a call reports the failure without
        // blocking later execute calls.
        if (code != 100) {
            taskInfo.failCode = code
        }
        taskInfo.updateTime = System.currentTimeMillis()
        taskInfo.needTime = Second(0)
        taskInfo.shouldShowDot = true
        // onFailed is optional, while the dot flag, the zeroed needTime and notifyUpdate are
        // applied in every case.
        onFailed?.invoke(taskInfo)
        notifyUpdate()
    }

}
