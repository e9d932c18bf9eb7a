/*
 * Runs the import checks for the AI profile flow. checkFaces accepts exactly one face and keeps
 * it, and postDone then reads that face's occlusion and glasses scores to choose between a notice,
 * a confirm dialog or going straight on. Going on starts a coroutine session that shows a loading
 * overlay and asks AiProfileManager before it copies the current bitmap into a repository project.
 * The project callback then opens the processing screen with the new id. A separate companion flag
 * controls whether runOnMain first fetches experience states and may send the user to the pro
 * page.
 */
package com.welnolix.perfectme.helper.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.welnolix.perfectme.MyApplication
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aiprofile.AiProfileProcessActivity
import com.welnolix.perfectme.activity.pro.AiProActivity
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.ktutil.postToMainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.util6.Assertions
import app.util6.ToastUtil

/**
 * AI 写真导入策略：
 * - 仅支持单人脸；
 * - 根据遮挡、眼镜指数给出提示弹窗；
 * - 校验通过后创建项目并进入处理页。
 */
class AiProfileImportStrategy(val context: Context) :
    ImportStrategy {

    companion object {
        /**
         * Shared by all instances, so setting it once affects every later runOnMain call.
         */
        private var isAiProfileFaceNsTip = false

        @JvmStatic
        fun setAiProfileFaceNsTip(enable: Boolean) {
            isAiProfileFaceNsTip = enable
        }
    }

    private var scope: CoroutineScope? = null
    private var faceInfo: FaceInfoBean? = null
    private var loadingOverlay: LottieLoadingOverlay? = null

    /**
     * 根据脸数生成不同提示
     */
    override fun checkFaces(faceInfos: List<*>?): Boolean {
        // AI 写真只允许单人脸，多人提示 ai_photo_ig_one_face
        if (faceInfos!!.size == 1) {
            // Kept for postDone; a failed check leaves any earlier value in place.
            faceInfo = faceInfos[0] as FaceInfoBean
            AiProfileLogger.logRecognizeSuccess()
            return true
        }

        if (faceInfos.size > 1) {
            // 多人脸给出单人提示，并阻断导入流程
            ToastUtil.showRes(R.string.ai_photo_ig_one_face)
        } else {
            // 未检测到人脸时记录并提示
            AiProfileLogger.logRecognizeFail()
            ToastUtil.showRes(R.string.ai_photo_ig_no_face)
        }

        return false
    }

    /**
     * 显示加载并检查，通过后在主线程创建项目，否则关闭加载。
     */
    private fun launchSession() {
        // Cancels a still-running earlier session so that only one project creation can be
        // pending.
        scope?.cancel()
        val sessionScope = CoroutineScope(Dispatchers.Main.immediate)
        sessionScope.launch {
            try {
                showLoading()
                // Only a true result leads to project creation; a false result just removes the
                // overlay.
                if (AiProfileManager.checkChannelDisabled(context)) {
                    createProjectOnMain()
                } else {
                    hideLoading()
                }
            } catch (e: Exception) {
                Assertions.reportThrowable(e)
            } finally {
                // The scope is used for this one session, so it is cancelled and cleared whether
                // the check succeeds, fails or throws.
                sessionScope.cancel()
                scope = null
            }
        }
        scope = sessionScope
    }

    private fun showFaceDialog(faceInfo: FaceInfoBean) {
        ToastUtil.dismiss(
            "遮挡指数：${faceInfo.faceScore}" +
                    "  眼镜指数：${faceInfo.glassScore}"
        )

        // Glasses are checked first, so a face with glassScore 0.7 and faceScore 0.8 only gets the
        // glasses notice.
        var hasShade = faceInfo.faceScore > 0.6f

        if (faceInfo.glassScore > 0.5f) {
            // 检测到眼镜时提醒不适合拍写真
            NoticeDialog(
                context,
                getStringRes(R.string.ai_photo_reference),
                getStringRes(R.string.ai_photo_facepart_tip4)
            ).show()
            // The notice has no callback, so the import stops here.
            return
        }

        if (hasShade) {
            // 检测到遮挡时提醒不适合拍写真
            val dialog =
                ConfirmDialog(
                    context,
                    getStringRes(R.string.ai_photo_reference),
                    getStringRes(R.string.ai_photo_facepart_tip3),
                    ConfirmDialog.Callback<Boolean> { isConfirm ->
                        if (!isConfirm) {
                            // Only a false result starts the session; a true result leaves the
                            // import stopped.
                            launchSession()
                        }
                    })
            dialog.setConfirmText(getStringRes(R.string.ai_photo_use))
            dialog.setCancelText(getStringRes(R.string.ai_photo_continue))
            dialog.show()
            return
        }

        launchSession()
    }

    private fun getStringRes(id: Int): String {
        return MyApplication.appContext.getString(id)
    }

    /**
     * 开关开启时先拉取状态，再决定进入会员页或继续执行。
     */
    override fun runOnMain(runnable: Runnable?) {
        if (context is Activity && isAiProfileFaceNsTip) {
            val overlay = LottieLoadingOverlay(context)
            overlay.show()
            // If the overlay was hidden before the states arrive, the result is dropped and the
            // runnable is not run.
            ExperienceManager.fetchStates { remove ->
                if (!overlay.isShowing) {
                    return@fetchStates
                }
                overlay.hide()
                if (remove) {
                    AiProActivity.launch(context, AiProfileRepository.style)
                } else {
                    runnable?.run()
                }
            }
            return
        }
        runnable?.run()
    }

    override fun getMode(): Int {
        return 3
    }

    override fun postDone() {
        val faceInfo = faceInfo
        // Null when checkFaces has not accepted a face for this instance.
        if (faceInfo == null) {
            ToastUtil.showRes(R.string.admain_data_exception)
            return
        }

        showFaceDialog(faceInfo)
    }

    override fun isSynchronous(): Boolean {
        ToastUtil.showRes(R.string.ai_photo_ig_no_face)
        return false
    }

    override fun runAfterCheck(runnable: Runnable?) {
        HelperUtils.runNow(this, runnable)
    }

    /**
     * 在主线程创建项目
     */
    private fun createProjectOnMain() {
        postToMainThread {
            createProject()
        }
    }

    /**
     * 复制当前图片创建项目，回调中记录 projectId 并打开处理页。
     */
    private fun createProject() {
        val bitmap =
            EditHistory.getInstance().currentBitmap.copy(Bitmap.Config.ARGB_8888, true)
        AiProfileRepository.createProject(bitmap) {
            projectId = it
            openProcess()
        }
    }

    /**
     * Stays -1 until the createProject callback supplies the real id.
     */
    private var projectId = -1L

    private fun openProcess() {
        hideLoading()
        // The current activity is finished after the start, so going back does not return to the
        // import screen.
        AiProfileProcessActivity.start(context, projectId, 0)
        if (context is Activity) {
            context.finish()
        }
    }

    private fun showLoading() {
        val overlay =
            loadingOverlay ?: LottieLoadingOverlay(context as Activity).also {
                loadingOverlay = it
            }
        overlay.show()
    }

    private fun hideLoading() {
        loadingOverlay?.hide()
        // Cleared so that the next showLoading builds a new overlay.
        loadingOverlay = null
    }

}
