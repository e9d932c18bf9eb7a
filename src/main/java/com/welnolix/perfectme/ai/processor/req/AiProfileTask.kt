/*
 * Runs an AI profile project through a round trip to the server, one step per execute call chosen
 * by taskInfo.state. State 0 uploads the source image, 3 commits the style task, 4 and 5 poll its
 * stage, 6 fetches and downloads the result, 8 renders the final images, and 10 marks the project
 * ready. Server callbacks are moved to the main thread, where handleResponse turns each response
 * type into the next state and reports it through onAiPrjUpdate, followed by notifyUpdate.
 * Failures go through markFailed, which records failCode so later execute calls stop. State 30
 * marks a canceled project, and late responses to it are ignored.
 */
package com.welnolix.perfectme.ai.processor.req

import android.text.TextUtils
import api.CloudApi
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.TaskResGroupBean
import com.prilaren.serviceapi.bean.response.TaskStateBean
import com.prilaren.serviceapi.bean.response.UploadImgBean
import app.ai.queue.AiImageUtils
import app.aiprofile.render.PostRenderer
import app.util6.Logger
import app.util6.ToastUtil

class AiProfileTask(
    private val taskInfo: AiProfilePrj,
    private val onAiPrjUpdate: (AiProfilePrj) -> Unit,
    private val onTaskFailed: ((AiProfilePrj) -> Unit)?

) : ProcessRequest {

    override fun getProject(): AiProfilePrj = taskInfo
    override fun isReady(): Boolean {
        return taskInfo.state == 10
    }

    override fun isCanceled(): Boolean {
        return taskInfo.state == 30
    }

    /**
     * Cancel asks the server and reports its success flag back through cancelResult on the main
     * thread.
     */
    override fun setListener(cancelResult: (Boolean) -> Unit) {
        postToMain {
            sendCancelRequest(cancelResult)
        }
    }

    override fun execute() {
        if (taskInfo.failCode != 0 || isCanceled() || isReady()) {
            return
        }
        Logger.logDebug("dev 2023/10/31", "execute: ${taskInfo}")
        when (taskInfo.state) {
            0 -> {
                uploadSource()
            }
            3 -> submitTask()
            4, 5 -> pollTaskState()
            6 -> fetchTaskResult()
            8 -> fetchRenderList()
            else -> refreshTask()
        }
    }

    private fun sendCancelRequest(cancelResult: (Boolean) -> Unit) {
        // This must only run once applyCommitResult has stored taskId, since !! throws on null;
        // the polling and result steps rely on the same rule.
        val taskId = taskInfo.taskId!!
        CloudApi.cancelProfileFusionTask(taskId, ProManager.isPro(), AiStateChecker.getStoredUserId()) { bean ->
            val res = bean as ServerBean
            postToMain {
                // The toast appears only for a successful cancel of a project whose prjType is not
                // -1; cancelResult gets the flag either way.
                if (res.isSuc && taskInfo.prjType != -1) {
                    ToastUtil.show(R.string.ai_profile)
                }
                cancelResult(res.isSuc)
            }
        }
    }

    /**
     * Used for any state without a server step: nothing is sent and only notifyUpdate is called.
     */
    private fun refreshTask() {
        notifyUpdate()
    }

    private fun uploadSource() {
        val srcPath = taskInfo.srcPath
        // The response is expected to carry an UploadImgBean, which moves the project to 3 and
        // stores its onlineUrl.
        CloudApi.downloadRawFile(
            "ai_profile",
            "/profile-fusion",
            srcPath
        ) { res ->
            postToMain {
                handleResponse(res as ServerBean)
                notifyUpdate()
            }
        }
    }

    private fun submitTask() {
        postToMain {
            sendCommitRequest(taskInfo)
        }
    }

    private fun sendCommitRequest(prj: AiProfilePrj) {
        AiProfileLogger.logUpload(prj)
        CloudApi.requestStyleTask(
            prj.onlineUrl,
            ProManager.isPro(),
            prj.style,
            prj.skin,
            prj.onlineTaskType,
            AiStateChecker.getStoredUserId()
        ) { bean ->
            val res = bean as ServerBean
            postToMain {
                // Pro card data is saved only when the response holds a CommitTaskBean, but
                // experience states are refreshed for every response, failed ones included.
                val data = res.data as? CommitTaskBean
                if (data != null) {
                    ExperienceManager.saveProCardsState(data.procards)
                }
                ExperienceManager.refreshStates()
                handleResponse(res)
                notifyUpdate()
            }
        }
    }

    private fun pollTaskState() {
        val taskId = taskInfo.taskId!!
        CloudApi.queryProfileFusionStage(taskId) { res ->
            postToMain {
                handleResponse(res as ServerBean)
            }
            // The delayed notifyUpdate is scheduled from the callback whatever the answer, so each
            // poll result is followed by notifyUpdate 2 s later.
            postDelayed(2000L) {
                notifyUpdate()
            }
        }
    }

    private fun fetchTaskResult() {
        val taskId = taskInfo.taskId!!
        CloudApi.queryProfileFusionResult(taskId) { res ->
            val resultBean = ((res as ServerBean).data as? TaskResGroupBean)?.results?.get(taskId)
            val resultUrl = resultBean?.data
            val missing = resultBean == null
            // A URL is downloaded and its local path is applied as the result, while a missing
            // entry fails the project with -1.
            if (resultUrl != null) {
                AiImageUtils.downloadForRequest(this, resultUrl, "ai_profile") { path ->
                    postToMain {
                        applyResultText(path)
                        notifyUpdate()
                    }
                }
            } else if (missing) {
                postToMain {
                    markFailed(-1)
                }
            } else {
                // The result entry exists but has no data yet: start over from the waiting state
                postToMain {
                    taskInfo.state = 0
                    markFailed(-1)
                }
            }
        }
    }

    private fun fetchRenderList() {
        val rendererId = taskInfo.rendererId
        AiProfileManager.downloadStyle(rendererId) { success ->
            if (!success) {
                postToMain {
                    markFailed(-1)
                }
            } else {
                // renderList is loaded on the callback's thread and then submitted from the main
                // thread under the project id.
                val renderList = AiProfileManager.loadRenderStates(taskInfo.rendererId)
                postToMain {
                    PostRenderer.getInstance().submitRender(taskInfo.id, renderList.toMutableList()) { paths ->
                        val results = paths?.toResultInfos() ?: emptyList()
                        postToMain {
                            applyResults(results)
                            notifyUpdate()
                        }
                    }
                }
            }
        }
    }

    private fun markFailed(code: Int) {
        // Code 100 keeps the previous fail code
        if (code != 100) {
            taskInfo.failCode = code
        }
        taskInfo.shouldShowDot = true
        taskInfo.updateTime = System.currentTimeMillis()
        taskInfo.needTime = Second(0)
        onTaskFailed?.invoke(taskInfo)
        // Unlike the body task, a failure here is also logged as a load failure.
        AiProfileLogger.logLoadFail(taskInfo)
        notifyUpdate()
    }

    private fun applyResults(list: List<AiResultInfo>) {
        // State 10 satisfies isReady, so later execute calls return at once; notifyUpdate is left
        // to the caller.
        taskInfo.state = 10
        taskInfo.resList = list
        taskInfo.shouldShowDot = true
        taskInfo.needTime = Second(0)
        taskInfo.updateTime = System.currentTimeMillis()
        AiProfileLogger.logLoadSuccess(taskInfo)
        onAiPrjUpdate(taskInfo)
    }

    private fun handleResponse(res: ServerBean) {
        val data = res.data
        // A canceled project ignores late responses, so a reply that arrives after cancel cannot
        // move it forward.
        if (taskInfo.state == 30) {
            return
        }
        // Any other payload, null included, fails with the server's resultCode, and a resultCode
        // of 100 leaves failCode unchanged.
        when (data) {
            is UploadImgBean -> applyUploadResult(data)
            is CommitTaskBean -> applyCommitResult(data)
            is TaskStateBean -> applyTaskState(data)
            else -> markFailed(res.resultCode)
        }
    }

    private fun applyUploadResult(res: UploadImgBean) {
        val imageUrl = res.fileUrl
        // A missing fileUrl fails the project with -1.
        if (imageUrl == null) {
            markFailed(-1)
        } else {
            taskInfo.state = 3
            taskInfo.onlineUrl = imageUrl
            onAiPrjUpdate(taskInfo)
        }
    }

    private fun applyCommitResult(res: CommitTaskBean) {
        taskInfo.state = 4
        taskInfo.taskId = res.taskId
        taskInfo.updateTime = System.currentTimeMillis()
        onAiPrjUpdate(taskInfo)
        AiProfileLogger.logSubmitSuccess(taskInfo)
    }

    private fun applyTaskState(res: TaskStateBean) {
        // isNoneState is checked first and leads to 6 to fetch the result, isProcessing leads to
        // 5, and anything else stays at 4; both 4 and 5 keep polling.
        taskInfo.state =
            if (res.isNoneState()) 6 else if (res.isProcessing()) 5 else 4
        taskInfo.updateTime = System.currentTimeMillis()
        // Second(-1) marks an unset estimate, so it is computed from the first answer that finds
        // it unset. Example: pos 5 gives Second(30), and needTimeFrom records when that estimate
        // began.
        if (taskInfo.needTime == Second(-1)) {
            taskInfo.needTime = Second(
                res.pos * 2 + 20
            )
            taskInfo.needTimeFrom = System.currentTimeMillis()
        }
        onAiPrjUpdate(taskInfo)
    }

    private fun applyResultText(resultText: String?) {
        // An empty path from the download fails the project; otherwise state 8 leads to rendering.
        if (TextUtils.isEmpty(resultText)) {
            markFailed(-1)
        } else {
            taskInfo.state = 8
            taskInfo.updateTime = System.currentTimeMillis()
            onAiPrjUpdate(taskInfo)
        }
    }

    companion object
}
