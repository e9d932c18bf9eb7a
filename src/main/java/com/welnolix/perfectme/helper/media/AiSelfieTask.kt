/*
 * Runs the AI selfie import. postDone copies the current edited bitmap on the IO dispatcher,
 * encodes it to Base64 and sends it to ImageCensor. showResult then either opens the style screen
 * or shows a warning dialog. loadingDialog is shared state: postDone creates it and showResult
 * hides it. The other ImportStrategy hooks run their work at once or show a retry toast.
 */
package com.welnolix.perfectme.helper.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.censor.ImageCensor
import app.censor.LogResult
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.selfie.AiSelfieStyleActivity
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.util.BitmapUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI 自拍导入流程策略：先对当前图片做内容审核，通过后跳转到 AiSelfieStyle 页面，
 * 未通过则弹出提示弹窗。
 */
class AiSelfieTask(
    val context: Context,
    private val sourcePath: String?
) : ImportStrategy {

    /** 进度窗口，审核完成后关闭并展示结果 */
    private var loadingDialog: LottieLoadingOverlay? = null

    override fun runOnMain(runnable: Runnable?) {
        // Runs inline on whatever thread calls it, with no thread switch; a null runnable does
        // nothing.
        runnable?.run()
    }

    // 列表为空时弹 toast
    override fun checkFaces(list: List<*>?): Boolean {
        if (!list.isNullOrEmpty()) return true
        ToastUtil.showRes(R.string.retry)
        return false
    }

    override fun getMode(): Int = 4

    /**
     * Returns false on every call and shows the retry toast each time.
     */
    override fun isSynchronous(): Boolean {
        ToastUtil.showRes(R.string.retry)
        return false
    }

    override fun runAfterCheck(runnable: Runnable?) {
        HelperUtils.runNow(this, runnable)
    }

    // 审核通过：打点后跳转到 AiSelfieStyle 并关闭当前页面；未通过：打点并弹出提示
    private fun showResult(passed: Boolean, bitmap: Bitmap) {
        // Hides the overlay before either branch, so it does not stay over the next screen or the
        // dialog.
        loadingDialog?.hide()

        if (passed) {
            AiSelfieTracker.trackEvent("鉴黄成功")
            AiSelfieTracker.trackEvent("选图")
            AiSelfieStyleActivity.start(context)
            (context as? Activity)?.finish()
            bitmap.recycleBitmap()
        } else {
            AiSelfieTracker.trackEvent("鉴黄失败")
            NoticeDialog(
                context,
                context.getString(R.string.warning_title),
                context.getString(R.string.warning_tips_pic)
            ).show()
        }
    }

    override fun postDone() {
        // 1. 上下文检查，确保是 AppCompatActivity 才能使用 lifecycleScope
        val activity = context as? AppCompatActivity ?: return

        // 2. 启动协程作用域
        activity.lifecycleScope.launch {

            // Set before any suspension point, so showResult can hide this instance later.
            loadingDialog = LottieLoadingOverlay(activity).also { it.show() }

            // copy() gives a separate mutable bitmap, so recycling it later does not touch the
            // bitmap held by EditHistory.
            val image = withContext(Dispatchers.IO) {
                EditHistory.getInstance().getCurrentBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true)
            }

            val path = withContext(Dispatchers.IO) { BitmapUtil.bitmapToBase64(image) }

            // Called outside withContext, so it runs on the lifecycleScope main dispatcher, not on
            // IO.
            val result = ImageCensor.checkImage(path)

            // 3. 防御性检查：如果 Activity 此时已销毁或正在销毁，则直接回收并返回
            if (activity.isFinishing || activity.isDestroyed) {
                image.recycleBitmap()
                return@launch
            }

            if (result !is LogResult.SucResult) {
                // 非成功结果时默认放行
                showResult(true, image)
                return@launch
            }
            // For a SucResult, isSuccess picks the branch: true opens the style screen, false
            // shows the warning dialog.
            showResult(result.isSuccess, image)
        }
    }
}
