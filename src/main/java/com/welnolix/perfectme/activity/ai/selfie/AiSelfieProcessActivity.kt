/*
 * Shows the progress of one AI selfie task, picked by the id in the launching intent, and sends
 * the user on when it ends. loadTask resolves the project, hands it to the view model and calls
 * the scheduler for that id. Observers on the view model's state, event and thumbnail streams then
 * drive the progress bar, the status text and the image, and a global save trigger passes the task
 * in again when its id matches. Success opens the result page and failure swaps in a failure
 * panel. Back, the title and the back image all go to the recent-task list and finish this screen.
 */
package com.welnolix.perfectme.activity.ai.selfie

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.selfie.vm.AiSelfieProcessVM
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.video.activity.BasicsActivity
import com.bumptech.glide.Glide
import app.ai.queue.TaskScheduler
import config.BuildEnv
import app.livedata.Action
import app.livedata.ShowState
import app.util6.DebugViewHelper
import app.util6.FileUtils
import app.util6.ToastUtil
import kotlinx.coroutines.launch

class AiSelfieProcessActivity : BasicsActivity() {
    private lateinit var binding: ActivityAiToonProcessBinding

    // 当前正在展示的AI自拍任务数据
    private lateinit var task: AiSelfiePrj

    // 界面进入来源
    private var fromType = 0

    private val viewModel: AiSelfieProcessVM by viewModels()

    // 控制进度条第一次不播动画
    private var firstProgress = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiToonProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * Overridden so that back opens the recent-task list instead of only closing this screen.
     */
    override fun onBackPressed() {
        openRecentTasks()
    }

    /**
     * loadTask runs first so task is set before any observer callback or click handler reads
     * task.id.
     */
    private fun init() {
        loadTask()
        initProgressView()
        observeAll()
        observeTaskFinish()
        bindClicks()
        DebugViewHelper.addDebugButtonAligned(this, true)
    }

    private fun loadTask() {
        val id = intent.getLongExtra("AI_SELFIE_ID", -1)
        fromType = intent.getIntExtra("AI_SELFIE_FROM_TYPE", fromType)
        val found = SelfieTaskManager.findProject(id)
        // An unknown id, including the -1 default when the extra is missing, ends the screen. task
        // still gets the placeholder because onDestroy reads task.id, and reading an uninitialized
        // lateinit would throw there.
        if (found == null) {
            task = SelfieTaskManager.placeholder
            ToastUtil.showRes(R.string.common_error)
            finish()
            return
        }
        task = found
        viewModel.setPrjLive(task)
        TaskScheduler.apply {
            cancelAll()
            resumeById(task.id)
        }
        SelfieTaskManager.markDotShown(task.id)
    }

    private fun initProgressView() {
        binding.timeText.text = getString(R.string.common_processing)
        val start = getString(R.string.common_sutra_running)
        val end = getString(R.string.common_take_snapshot_waiting)
        val builder = SpannableStringBuilder()
        builder.append(start).append(" ")
        val colorSpan = ForegroundColorSpan(0xFFFF5571.toInt())
        // colorStart and boldStart are equal, so both spans cover exactly the appended end text,
        // and the leading text with its space stays plain. SpannedString makes an immutable copy
        // for the view.
        val colorStart = builder.length
        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldStart = builder.length
        builder.append(end)
        builder.setSpan(boldSpan, boldStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(colorSpan, colorStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val span = SpannedString(builder)
        binding.percentText.text = span
        // Every progress change from the bar, animated or direct, moves and relabels the
        // percentage text.
        binding.progressBar.onProgressChanged = { updateProgressText(it) }
        showProgressState()
    }

    private fun updateProgressText(progress: Int) {
        // horizontalBias runs from 0 to 1, so progress 60 gives bias 0.6 and places the label 60%
        // along its constrained span. Reassigning layoutParams is what applies the change.
        val lp = binding.countText.layoutParams as ConstraintLayout.LayoutParams
        lp.horizontalBias = progress / 100f
        binding.countText.layoutParams = lp
        binding.countText.text = "$progress%"
    }

    private fun observeAll() {
        observeImageUrl()
        observeTaskState()
        observeTaskStatus()
    }

    private fun observeTaskState() {
        // Each non-final state maps to a fixed milestone: Loading 25, Idle and Waiting 50, Pending
        // 60, Cancelled 70, Hidden 85, Empty 100. Success and Fail end the progress display.
        viewModel.stateLive.observe(this) {
            when (it) {
                is ShowState.Loading -> {
                    showPreparingText()
                    updateProgress(25)
                }

                is ShowState.Idle -> updateProgress(50)
                is ShowState.Waiting -> {
                    // A queue position below 1, such as 0, is shown as 1.
                    showQueueText(it.pos.coerceAtLeast(1))
                    updateProgress(50)
                }

                is ShowState.Pending -> {
                    showWaitingText()
                    updateProgress(60)
                }

                is ShowState.Cancelled -> updateProgress(70)
                is ShowState.Hidden -> updateProgress(85)
                is ShowState.Empty -> updateProgress(100)
                is ShowState.Success -> {
                    // The dot is marked before openResultPage finishes this activity.
                    SelfieTaskManager.markDotShown(task.id)
                    openResultPage()
                }

                is ShowState.Fail -> {
                    SelfieTaskManager.markDotShown(task.id)
                    showResult(it.censorFail)
                }
            }
        }
    }

    private fun observeTaskFinish() {
        AiEvents.saveTrigger.observe(this, ::onTaskFinished)
    }

    private fun onTaskFinished(id: Long?) {
        // Null ids and saves for other tasks are ignored. A match passes the same task object to
        // the view model again.
        if (id != null && id == task.id) {
            viewModel.setPrjLive(task)
        }
    }

    private fun observeTaskStatus() {
        // Dismiss returns to the progress panel, and Retry opens the card dialog.
        viewModel.eventLive.observe(this) {
            when (it) {
                is Action.Dismiss -> showProgressState()
                Action.Retry -> showAiCardDialog()
            }
        }
    }

    private fun observeImageUrl() {
        viewModel.thumbPathLive.observe(this, ::loadImage)
    }

    private fun loadImage(url: String?) {
        Glide.with(this).load(url).into(binding.resultImage)
    }

    private fun bindClicks() {
        binding.hintText.setOnClickListener { onStartClick(it) }
        binding.titleText.setOnClickListener { onRecentClick(it) }
        binding.imageView.setOnClickListener { onBackClick(it) }
        // A touch listener rather than a click listener, so that holding the view can show the
        // preview and releasing it hides the preview.
        binding.actionText.setOnTouchListener { v, e -> onTouchPress(v, e) }
    }

    private fun onStartClick(v: View) {
        checkTalleTorAndStart()
    }

    private fun onRecentClick(v: View) {
        openRecentTasks()
    }

    private fun onBackClick(v: View) {
        clickBack()
    }

    private fun onTouchPress(v: View, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> setPreviewVisible(true)
            MotionEvent.ACTION_UP -> setPreviewVisible(false)
            MotionEvent.ACTION_CANCEL -> setPreviewVisible(false)
        }
        // Consuming ACTION_DOWN is what makes this view receive the later UP or CANCEL that hides
        // the preview.
        return true
    }

    /**
     * Used at setup and on Dismiss. It also hides actionText, which showResult may have revealed.
     */
    private fun showProgressState() {
        binding.resultGroup.visibility =
            View.VISIBLE
        binding.loadingGroup.visibility =
            View.INVISIBLE
        binding.actionText.visibility = View.INVISIBLE
        binding.loadingView.reset()
    }

    private fun setPreviewVisible(visible: Boolean) {
        // The preview shows only while pressed, only if the result image file exists and only in a
        // debug build. Every other case hides it.
        if (!visible || !FileUtils.fileExists(task.resultInfo.imgPath) || BuildEnv.current != BuildEnv.DEBUG) {
            binding.previewImage.visibility = View.INVISIBLE
            return
        }
        binding.previewImage.visibility = View.VISIBLE
        Glide.with(binding.root).load(task.resultInfo.imgPath).into(binding.previewImage)
    }

    private fun checkTalleTorAndStart() {
        // Runs in lifecycleScope, so the work is tied to this activity. The loading dialog stays
        // up while AiBoardChecker.check suspends, and retry is requested only when the check
        // passes.
        lifecycleScope.launch {
            val loading = LoadingDialog(this@AiSelfieProcessActivity, false)
            loading.showLoading()
            val pass = AiBoardChecker.check(
                this@AiSelfieProcessActivity,
                "talletor"
            )
            loading.dismiss()
            if (!pass) return@launch
            viewModel.retry()
        }
    }

    private fun clickBack() {
        openRecentTasks()
    }

    private fun showPreparingText() {
        binding.errorText.text = getString(R.string.common_preparing)
    }

    private fun showQueueText(pos: Int) {
        binding.errorText.text = getString(R.string.common_sutra_queue, pos)
    }

    private fun showWaitingText() {
        binding.errorText.text = getString(R.string.common_please_wait)
    }

    /**
     * Swaps the two groups the opposite way from showProgressState. censorFail chooses the
     * message, and only in a debug build does it also reveal actionText for the press-and-hold
     * preview.
     */
    private fun showResult(censorFail: Boolean) {
        binding.loadingGroup.visibility = View.VISIBLE
        binding.resultGroup.visibility = View.INVISIBLE
        if (censorFail) {
            binding.progressText.text = getString(R.string.common_take_snapshot_failed)
            if (BuildEnv.current == BuildEnv.DEBUG) binding.actionText.visibility = View.VISIBLE
        } else {
            binding.progressText.text = getString(R.string.common_failed)
        }
    }

    /**
     * The first value is set at once without animation. After that, a lower value jumps straight
     * back and a higher value animates. For example, Pending at 60 followed by Waiting at 50 sets
     * the bar to 50 directly, while Idle at 50 followed by Pending at 60 slides the bar up.
     */
    private fun updateProgress(progress: Int) {
        if (firstProgress) {
            binding.progressBar.mProgress = progress // 首次直接赋值
            firstProgress = false
        } else if (progress < binding.progressBar.mProgress) {
            binding.progressBar.mProgress = progress // 回退节点
        } else {
            binding.progressBar.smoothToProgress(progress)
        }
    }

    // 打开最近任务列表并关闭当前页面
    private fun openRecentTasks(fromCheckLater: Boolean = false) {
        AiRecentTaskActivity.start(this, "ai_selfie")
        finish()
    }

    private fun showAiCardDialog() {
        AiCardDialog.show(this)
    }

    private fun openResultPage() {
        // Finishing here means back from the result page does not return to this progress screen.
        binding.errorText.text = getString(R.string.article_completed)
        AiSelfieResultActivity.start(this, task.id)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed and routed to clickBack, so the default handling never runs for
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack(); return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Runs on every exit, including the early finish in loadTask, which is why task must be
        // initialized even then. Both calls happen before super.onDestroy.
        SelfieTaskManager.markDotShown(task.id)
        TaskScheduler.restoreDeferred()
        super.onDestroy()
    }

    companion object
}
