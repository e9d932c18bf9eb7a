/*
 * Shows a prompt that cannot be cancelled and that downloads the given models one after another
 * through SegmentDownloader, reporting progress on its button. A background coroutine blocks on
 * one latch per model until the downloader reports a state other than ING, while ING states are
 * posted back to the main scope to update the button text. A failure stops the loop, shows a toast
 * and restores the size label so the user can try again. When every model succeeds, the dismiss
 * callback is posted and the dialog closes. The title and image may be set before or after the
 * dialog is shown.
 */
package com.welnolix.perfectme.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.DialogModelDownloadBinding
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.video.download.DownloadState2
import com.bumptech.glide.Glide
import drametro.SegmentDownloader
import app.util6.ThreadUtil
import app.util6.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class MessageDialog(context: Context?, vararg model: String) : ScreenCompatDialog(context) {

    /**
     * Inflated on first access into the dialog's contentContainer without attaching to it, so the
     * first call to createContentView creates it.
     */
    private val binding by lazyNone { inflateBinding(context, this) }

    private val models: Array<out String> = model
    private var imageResId: Int = 0
    private var titleText: String? = null

    /**
     * Counts the models finished in the current run; it is reset at the start of each run.
     */
    private val completedCount = AtomicInteger(0)
    private val scope = MainScope()
    private var downloadJob: Job? = null
    private var dismissCallback: Runnable? = null

    /**
     * Back presses and touches outside are ignored, so the dialog closes only through the close
     * button or after every download succeeds.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun createContentView(): View {
        return binding.root
    }

    override fun initViews() {
        binding.downloadButton.setOnClickListener { onDownloadClick() }

        // 设置标题
        if (!TextUtils.isEmpty(titleText)) {
            binding.titleView.text = titleText
        }

        // 设置图片
        if (imageResId > 0) {
            Glide.with(context).load(imageResId).into(binding.imageView)
            binding.imageView.visibility = View.VISIBLE
            binding.imageBackground.setBackgroundResource(R.drawable.ai_filter_title_bg)
        } else {
            binding.imageView.visibility = View.GONE
        }

        binding.closeButton.setOnClickListener { onCloseClick() }
        updateSizeText()
    }

    /**
     * Cancelling the scope also drops any queued progress updates that were launched from it.
     */
    override fun dismiss() {
        super.dismiss()
        scope.cancel()
    }

    /**
     * The id is kept for initViews; if the dialog is already visible, the image is loaded at once.
     * Values of zero or below hide the image only when initViews runs.
     */
    fun setImageResId(resId: Int) {
        this.imageResId = resId
        // 更新UI
        if (isShowing) {
            Glide.with(context).load(resId).into(binding.imageView)
            binding.imageView.visibility = View.VISIBLE
            binding.imageBackground.setBackgroundResource(R.drawable.ai_filter_title_bg)
        }
    }

    fun setTitleText(text: String?) {
        this.titleText = text
        // 更新UI
        if (isShowing) {
            binding.titleView.text = text
        }
    }

    fun setDismissCallback(callback: Runnable?) {
        dismissCallback = callback
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onDownloadClick() {
        startDownload()
    }

    private fun startDownload() {
        // While a run is in progress, further clicks do nothing.
        if (downloadJob != null) return

        downloadJob = scope.launch(Dispatchers.Default) {
            // reset count
            completedCount.set(0)

             for (i in models.indices) {
                 val latch = CountDownLatch(1)

                 var downloadError = false

                 SegmentDownloader.getInstance().startDownload(models[i]) { state ->
                     if (latch.count == 0L) return@startDownload

                     if (state?.status == DownloadState2.ING) {
                         scope.launch {// 使用协程处理 UI 更新到主线程
                             updateDownloadText(i, state)
                         }
                     } else {
                         // 不是ING 就是 done或fail 或 null
                         if (!downloadError) {
                             // A null status or FAIL marks the model as failed; once the flag is
                             // true it is never cleared for this model.
                             downloadError = null == state?.status || DownloadState2.FAIL === state.status
                         }

                         latch.countDown()
                     }
                 }

                 // 等待模型下载完成（成功或失败）
                 latch.await()

                 // 模型下载失败，停止下载，回复界面
                 if (downloadError) {
                     // switch main thread for UI operation
                     withContext(Dispatchers.Main) {
                         ToastUtil.showRes(R.string.toast_model_load_failed)
                         updateSizeText()
                     }
                     break
                 } else {
                     // 模型下载成功，继续下载下一个模型
                     completedCount.getAndIncrement()

                     // Check if all downloads are completed
                     if (completedCount.get() == models.size) {
                         withContext(Dispatchers.Main) {
                             dismissIfShowing()
                         }
                     }
                 }
             }

            // Cleared when the loop ends, whether through a failure or completion, so the guard in
            // startDownload lets another run begin.
            downloadJob = null
        }
    }

    private fun updateSizeText() {
        binding.downloadButton.isEnabled = true
        binding.downloadButton.text = String.format(
            Locale.getDefault(),
            context.getString(R.string.ai_check_result_dialog_download),
            getModelSizeString()
        )
    }

    private fun updateDownloadText(index: Int, state: SegmentDownloader.SegmentState?) {
        if (state == null) {
            return
        }

        // Each model gets an equal share of 100; with two models, index 1 at progress 40 gives 50
        // + 50 × 0.4 = 70, shown as 70.
        val totalProgress = 100f / models.size // 每个模型占总进度的份额

        // 按模型序号计算整体进度
        val finishedPer = totalProgress * index + totalProgress * (state.progress * 1.0f / 100)
        // Truncates toward zero, so the shown percentage never rounds up.
        val step = finishedPer.toInt()

        // The button stays disabled while progress is shown and is enabled again only by
        // updateSizeText.
        binding.downloadButton.isEnabled = false
        binding.downloadButton.text =
            context.getString(R.string.ai_check_result_dialog_downloading, step)
    }

    private fun dismissIfShowing() {
        // When the dialog is no longer showing, both the callback and dismiss are skipped, so a
        // closed dialog never fires the callback.
        if (!isShowing) return

        dismissCallback?.let { ThreadUtil.runOnMain(it) }
        dismiss()
    }

    private fun inflateBinding(context: Context?, dialog: MessageDialog) =
        DialogModelDownloadBinding.inflate(LayoutInflater.from(context), dialog.contentContainer, false)

    private fun getModelSizeString(): String = SegmentDownloader.getInstance().formatTotalSize(*models)
}
