/*
 * Shows the progress of one AI body task, picked by the id in the launching intent, and leaves for
 * the result editor on success or for the recent-task list on back. onCreate inflates the layout,
 * then init runs setup in a fixed order. loadTask comes first because the observers, click
 * handlers and onDestroy all read task. LiveData from the view model drive the screen: thumbState
 * sets the progress value and hint text, status supplies the preview image, and taskEvent switches
 * between the processing view and a card dialog. AiEvents.saveTrigger pushes the task into the
 * view model again when it reports this task's id.
 */
package com.welnolix.perfectme.activity.ai.body

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.ai.queue.TaskScheduler
import app.util6.DebugViewHelper
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.body.vm.AiBodyProcessVM
import com.welnolix.perfectme.ai.body.vm.MaskEvent
import com.welnolix.perfectme.ai.body.vm.ShowState
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.video.activity.BasicsActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

class AiBodyProcessActivity : BasicsActivity() {
    private lateinit var binding: ActivityAiToonProcessBinding

    /**
     * Always assigned in loadTask, which puts in a placeholder from createEmptyPrj when the id is
     * unknown, so onDestroy can still read task.id after that early finish.
     */
    private lateinit var task: AiBodyPrj

    private val viewModel by viewModels<AiBodyProcessVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiToonProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy and clears the task's dot again on every exit path,
        // including the failed-load one.
        AiBodyTaskManager.dismissDot(task.id)
        TaskScheduler.restoreDeferred()
        super.onDestroy()
    }

    /**
     * Order matters: loadTask must set task and the view model's task info before the observers
     * subscribe and before any click can reach retry.
     */
    private fun init() {
        loadTask()
        setupProgressText()
        observeAll()
        observeTaskFinished()
        bindClickListeners()
        DebugViewHelper.addDebugButtonAligned(this, true)
    }

    private fun loadTask() {
        // Falls back to -1 when the extra is missing; start() in the companion writes it under the
        // same key.
        val taskId = intent.getLongExtra("AI_BODY_ID", -1)
        val aiBodyTask = AiBodyTaskManager.findTaskById(taskId)
        if (aiBodyTask == null) {
            // The placeholder only keeps the lateinit field set; the activity finishes right after
            // the toast.
            task = AiBodyTaskManager.createEmptyPrj()
            ToastUtil.showRes(R.string.home_alert_data_fail)
            finish()
            return
        } else {
            task = aiBodyTask
        }
        AiBodyTaskManager.dismissDot(task.id)
        viewModel.setTaskInfo(task)
        // Cancels every scheduled task, then resumes only this task's id.
        TaskScheduler.apply {
            cancelAll()
            resumeById(task.id)
        }
    }

    private fun setupProgressText() {
        val prefix = getString(R.string.home_aibody_progress_prefix)
        val percent = getString(R.string.home_aibody_progress_percent)
        val text = SpannableStringBuilder()
        text.append(prefix)
        text.append(" ")
        val orangeColor = ForegroundColorSpan(0xFFFF5571.toInt())
        // index is the length after the prefix and one space, so the bold and colour spans cover
        // only the percent text; with a 3-character prefix, the spans run from 4 to the end.
        var index = text.length
        text.append(percent)
        text.setSpan(StyleSpan(Typeface.BOLD), index, text.length, SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(orangeColor, index, text.length, SPAN_INCLUSIVE_EXCLUSIVE)
        binding.percentText.text = SpannedString(text)
        // Each change of the bar's progress also moves and relabels the count text through
        // updateProgressBias.
        binding.progressBar.onProgressChanged = { progress ->
            updateProgressBias(progress)
        }
        showProcessingState()
    }

    private fun bindClickListeners() {
        binding.hintText.setOnClickListener {
            onRetryClicked(it)
        }
        binding.titleText.setOnClickListener {
            onRecentTasksClicked(it)
        }
        binding.imageView.setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun onRetryClicked(view: View) {
        checkTalleTorAndStart()
    }

    private fun onRecentTasksClicked(view: View) {
        openRecentTasks()
    }

    private fun onBackClicked(view: View) {
        clickBack()
    }

    /**
     * Shows resultGroup and hides loadingGroup, the opposite of what showResult does.
     */
    private fun showProcessingState() {
        binding.resultGroup.visibility = View.VISIBLE
        binding.loadingGroup.visibility = View.INVISIBLE
        binding.loadingView.start()
    }

    // The first update jumps straight to the value; later increases animate.
    private var firstProgress = true
    /**
     * Drops are set directly and rises animate: first 60 is set at once, then 50 is below 60 and
     * set at once, then 70 animates with smoothToProgress.
     */
    private fun updateProgress(progress: Int) {
        if (firstProgress) {
            binding.progressBar.mProgress = progress
            firstProgress = false
        } else if (progress < binding.progressBar.mProgress) {
            binding.progressBar.mProgress = progress
        } else {
            binding.progressBar.smoothToProgress(progress)
        }
    }

    // Moves the percentage label along with the progress.
    private fun updateProgressBias(value: Int) {
        with(binding.countText) {
            val p = layoutParams as ConstraintLayout.LayoutParams
            // Maps 0..100 to a bias of 0..1, so 25 gives 0.25 and puts the label a quarter of the
            // way across.
            p.horizontalBias = (1f * value / 100)
            layoutParams = p
            text = "$value%"
        }
    }

    private fun observeAll() {
        observePreview()
        observeTaskState()
        observeStatus()
    }

    private fun observeTaskState() {
        viewModel.thumbState.observe(this) {
            handleState(it)
        }
    }

    /**
     * Each non-final state sets a fixed progress value (ShowModelFakeProcess passes its own value
     * through); ShowSuccess and ShowFail leave the progress bar as it is.
     */
    private fun handleState(state: ShowState) {
        when (state) {
            is ShowState.ShowEmpty -> {
                updateProgress(100)
            }

            is ShowState.ShowLoading -> {
                showPreparing()
                updateProgress(25)
            }

            is ShowState.ShowStart -> {
                showQueued()
                updateProgress(60)
            }

            is ShowState.ShowHidden -> {
                updateProgress(50)
            }

            is ShowState.ShowCancel -> {
                updateProgress(70)
            }

            is ShowState.ShowWaiting -> {
                // The position is raised to at least 1, so the queue text never shows 0 or a
                // negative count.
                showQueueCount(state.pos.coerceAtLeast(1))
                updateProgress(50)
            }

            is ShowState.ShowModelFakeProcess -> {
                updateProgress(state.process)
            }

            is ShowState.ShowSuccess -> {
                showFinished()
            }

            is ShowState.ShowFail -> {
                showResult(state.censorFail)
            }
        }
    }

    private fun observeTaskFinished() {
        AiEvents.saveTrigger.observe(this) {
            onTaskFinished(it)
        }
    }

    private fun onTaskFinished(id: Long?) {
        // Ignores null ids and ids of other tasks; for a match, the same task object goes back
        // into the view model to refresh its state.
        if (id == null || id != task.id) return
        viewModel.setTaskInfo(task)
    }

    private fun observeStatus() {
        viewModel.taskEvent.observe(this) {
            handleAiCardState(it)
        }
    }

    private fun clickBack() {
        // Both the back key and the image view come here; the manual exit is recorded before the
        // task list opens.
        AiBodyStats.onTaskManualExit()
        openRecentTasks()
    }

    private fun handleAiCardState(event: MaskEvent) {
        when (event) {
            is MaskEvent.MaskEventStart -> showProcessingState()
            // The start event goes back to the processing view; the stop event opens the card
            // dialog instead.
            MaskEvent.MaskEventStop -> showAiCardDialog()
        }
    }

    private fun observePreview() {
        viewModel.status.observe(this) {
            loadPreview(it)
        }
    }

    private fun loadPreview(preview: String?) {
        Glide.with(this).load(preview).into(binding.resultImage)
    }

    private fun checkTalleTorAndStart() {
        // The coroutine is tied to the activity's lifecycle. The loading dialog is dismissed
        // before the result is checked, so it closes whether or not the check passes.
        lifecycleScope.launch {
            val dialog = LoadingDialog(this@AiBodyProcessActivity, false)
            dialog.showLoading()
            val can = AiBoardChecker.check(this@AiBodyProcessActivity, "talletor")
            dialog.dismiss()
            if (!can) return@launch
            // Retry runs only after the "talletor" check passes.
            viewModel.retry()
        }
    }

    private fun showPreparing() {
        binding.errorText.text = getString(R.string.home_aibody_tips_waitprepare)
    }

    /**
     * Clears the dot and swaps the groups back, then picks the censor-specific title when
     * censorFail is true, or the general failure title otherwise.
     */
    private fun showResult(censorFail: Boolean) {
        AiBodyTaskManager.dismissDot(task.id)
        binding.loadingGroup.visibility = View.VISIBLE
        binding.resultGroup.visibility = View.INVISIBLE
        if (censorFail)
            binding.progressText.text = getString(R.string.home_aibody_fail_censor_title)
        else binding.progressText.text = getString(R.string.home_aibody_fail_title)
    }

    private fun showAiCardDialog() {
        AiCardDialog.show(this)
    }

    private fun showQueued() {
        binding.errorText.text = getString(R.string.home_aibody_tips_inqueue)
    }

    private fun showQueueCount(taskCount: Int) {
        binding.errorText.text = getString(R.string.home_richmasking_tips_inqueue1, taskCount)
    }

    /**
     * Finishes this activity after starting the list, so going back from the list does not return
     * here.
     */
    private fun openRecentTasks(fromCheckLater: Boolean = false) {
        AiRecentTaskActivity.start(this, "ai_body")
        finish()
    }

    /**
     * Clears the dot, then opens the result editor for the same task id and finishes this screen.
     */
    private fun showFinished() {
        AiBodyTaskManager.dismissDot(task.id)
        binding.errorText.text = getString(R.string.home_aifacemerge_tips_completed)
        AiBodyEditResActivity.start(this, task.id)
        finish()
    }

    /**
     * Returning true consumes the back key, so the default finish is replaced by clickBack's stats
     * call and the recent-task list.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object Launcher {
        /**
         * The extra key must match the one loadTask reads, or the id falls back to -1.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, AiBodyProcessActivity::class.java)
            intent.putExtra("AI_BODY_ID", id)
            context.startActivity(intent)
        }
    }
}
