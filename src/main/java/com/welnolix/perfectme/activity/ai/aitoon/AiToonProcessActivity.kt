/*
 * Shows the live progress of one AI toon task and sends the user on to its result or to the
 * recent-task list. The task id comes in through the intent built by start. The project is looked
 * up and handed to AiToonProcessVM. The activity then observes three LiveData streams from the
 * view model plus a global save trigger, and maps each status to a progress value and a status
 * line. Task scheduling is changed when the task loads and put back in onDestroy, so the two steps
 * pair up across the activity's lifetime.
 */
package com.welnolix.perfectme.activity.ai.aitoon

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.ai.toon.viewmodel.AiToonProcessVM
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.video.activity.BasicsActivity
import com.bumptech.glide.Glide
import app.ai.queue.TaskScheduler
import app.state.Outcome
import app.state.ToastState
import app.attribute.Flags
import app.util6.DebugViewHelper
import app.util6.FileUtils
import app.util6.ToastUtil
import kotlinx.coroutines.launch

class AiToonProcessActivity : BasicsActivity() {
    companion object {
        private const val TASK_ID_KEY = "AI_TOON_ID"
        private const val FROM_TYPE_KEY = "AI_TOON_FROM_TYPE"

        /**
         * Starts the screen for task id; fromType defaults to 0 and is read back into taskType.
         */
        fun start(context: Context, id: Long, fromType: Int = 0) {
            val intent = Intent(context, AiToonProcessActivity::class.java)
            intent.putExtra(TASK_ID_KEY, id)
            intent.putExtra(FROM_TYPE_KEY, fromType)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityAiToonProcessBinding
    private lateinit var task: AiToonPrj
    /**
     * Lets the first status set the bar directly instead of animating from zero.
     */
    private var firstProgress = true
    private var taskType: Int = 0

    private val viewModel: AiToonProcessVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiToonProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        // Load task data from intent
        loadTaskFromIntent()

        // Initialize views
        initViews()

        // Initialize data and observers
        initData()

        // Observe task changes
        observeTaskChanges()

        // Bind click listeners
        bindClickListeners()

        DebugViewHelper.addDebugButtonAligned(this, true)
    }

    private fun loadTaskFromIntent() {
        // A missing id becomes -1 and is passed to the lookup like any other id.
        val taskId = intent.getLongExtra(TASK_ID_KEY, -1)
        taskType = intent.getIntExtra(FROM_TYPE_KEY, taskType)

        val loadedTask = ToonManager.findTaskById(taskId)
        if (loadedTask == null) {
            // finish does not stop init, so the remaining setup and onDestroy still read task;
            // assigning an empty project keeps those lateinit reads from throwing.
            task = ToonManager.createEmptyProject()
            ToastUtil.showRes(R.string.save_scrawl_process_abnormal)
            finish()
            return
        }

        task = loadedTask
        viewModel.setProject(task)

        // Everything is cancelled before this id is resumed, so the resume is not undone by the
        // cancel.
        TaskScheduler.cancelAll()
        TaskScheduler.resumeById(task.id)
        ToonManager.dismissTask(task.id)
    }

    private fun initViews() {
        binding.timeText.text = getString(2131886210)

        val percent = getString(R.string.text_percentage_char)
        val limit = getString(R.string.ai_sketch_fail_info)

        // Builds the percent label, then a space, then the limit text, with only the limit text
        // red and bold.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.apply {
            append(percent)
            append(" ")

            val red = ForegroundColorSpan(-43663)
            // begin and begin2 are taken at the same offset, after the percent text and space, so
            // both spans cover exactly the appended limit text; for a one-character percent string
            // both equal 2.
            val begin = spannableStringBuilder.length

            val bold = StyleSpan(Typeface.BOLD)
            val begin2 = spannableStringBuilder.length

            append(limit)
            setSpan(bold, begin2, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(red, begin, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val spannedString = SpannedString(spannableStringBuilder)

        binding.percentText.text = spannedString

        binding.progressBar.onProgressChanged = { progress ->
            updateProgressBar(progress)
        }

        showProcessing()
    }

    private fun updateProgressBar(progress: Int) {
        val progressText = "$progress%"
        val layoutParams = binding.countText.layoutParams as ConstraintLayout.LayoutParams
        // The Int is divided by a Float, so 50 gives a bias of 0.5 and the count label sits at the
        // middle of its constraints; 100 puts it at the far end.
        layoutParams.horizontalBias = progress / 100.toFloat()
        binding.countText.layoutParams = layoutParams
        binding.countText.text = progressText
    }

    private fun initData() {
        observeImagePath()
        observeTaskState()
        observeUiState()
    }

    private fun observeTaskState() {
        // Maps each status to a bar value: Dismissed 25, Hidden 50, Reset 70, Cancelled 100,
        // ShowWaiting 50, Start 60. Success and fail clear the task before switching the UI.
        viewModel.status.observe(this) { status ->
            when (status) {
                is ToastState.Dismissed -> {
                    showWaiting()
                    updateProgress(25)
                }

                is ToastState.Hidden -> updateProgress(50)
                is ToastState.Reset -> updateProgress(70)
                is ToastState.Cancelled -> updateProgress(100)
                is ToastState.ShowWaiting -> {
                    // A queue position of 0 or below is shown as 1.
                    showTaskCount(status.pos.coerceAtLeast(1))
                    updateProgress(50)
                }

                is ToastState.Start -> {
                    showGenerating()
                    updateProgress(60)
                }

                is ToastState.ShowSuccess -> {
                    ToonManager.dismissTask(task.id)
                    showCompleted()
                }

                is ToastState.ShowFail -> {
                    ToonManager.dismissTask(task.id)
                    showResult(status.censorFail)
                }
            }
        }
    }

    private fun observeTaskChanges() {
        // Any save event for this task's id reloads the same project into the view model; other
        // ids and null are ignored.
        AiEvents.saveTrigger.observe(this) { id ->
            handleTaskChanged(id)
        }
    }

    private fun observeImagePath() {
        viewModel.thumbPath.observe(this) { path ->
            loadImage(path = path)
        }
    }

    private fun observeUiState() {
        viewModel.events.observe(this) { event ->
            when (event) {
                Outcome.Done -> showCardDialog()
                is Outcome.Empty -> showProcessing()
            }
        }
    }

    private fun bindClickListeners() {
        binding.hintText.setOnClickListener { onStartClick(it) }
        binding.titleText.setOnClickListener { onRecentTasksClick(it) }
        binding.imageView.setOnClickListener { onBackClick(it) }
        // A touch listener, not a click, so the preview stays up only while the finger is down.
        binding.actionText.setOnTouchListener { _, event -> onPreviewTouch(event) }
    }

    private fun onStartClick(view: View) {
        checkBoardAndStart()
    }

    private fun onRecentTasksClick(view: View?) {
        goToRecentTasks()
    }

    private fun onBackClick(view: View?) {
        clickBack()
    }

    private fun onPreviewTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> showPreview(true)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> showPreview(false)
        }
        // Consuming ACTION_DOWN is what makes the view receive the matching UP or CANCEL that
        // hides the preview again.
        return true
    }

    private fun showPreview(show: Boolean) {
        // Shows the preview only if the result image file exists and the flag comparison holds;
        // every other case, including release, hides it.
        if (show && FileUtils.fileExists(task.resultInfo.imgPath) && Flags.INTEGER_DEFAULT == Flags.INTEGER_FALSE) {
            binding.previewImage.visibility = View.VISIBLE
            Glide.with(binding.root).load(task.resultInfo.imgPath).into(binding.previewImage)
        } else {
            binding.previewImage.visibility = View.INVISIBLE
        }
    }

    private fun showProcessing() {
        binding.resultGroup.visibility = View.VISIBLE
        binding.loadingGroup.visibility = View.INVISIBLE
        binding.actionText.visibility = View.INVISIBLE
        binding.loadingView.start()
    }

    private fun showResult(isCensorFail: Boolean) {
        binding.loadingGroup.visibility = View.VISIBLE
        binding.resultGroup.visibility = View.INVISIBLE
        // A censor failure gets its own message and may expose the preview action; any other
        // failure only tells the user to retry later.
        if (isCensorFail) {
            // fail
            binding.progressText.text = getString(R.string.ai_sketch_fail_content)
            if (Flags.INTEGER_DEFAULT == Flags.INTEGER_FALSE) {
                binding.actionText.visibility = View.VISIBLE
            }

        } else {
            // retry later
            binding.progressText.text = getString(R.string.ai_sketch_fail_retry)
        }
    }

    private fun goToRecentTasks(fromCheckLater: Boolean = false) {
        // Finishing here means leaving always replaces this screen rather than stacking the list
        // on top of it.
        AiRecentTaskActivity.start(this, "ai_toon")
        finish()
    }

    private fun showWaiting() {
        binding.errorText.text = getString(R.string.ai_process_waiting)
    }

    private fun showTaskCount(taskCount: Int) {
        binding.errorText.text = getString(R.string.ai_process_waiting_info, taskCount)
    }

    private fun showGenerating() {
        binding.errorText.text = getString(R.string.ai_process_generating)
    }

    private fun loadImage(path: String?) {
        Glide.with(this).load(path).into(binding.resultImage)
    }

    private fun checkBoardAndStart() {
        // lifecycleScope cancels the check if the activity is destroyed. The loading dialog is
        // dismissed before the result is tested, so a failed check also clears it.
        lifecycleScope.launch {
            val loadingDialog = LoadingDialog(this@AiToonProcessActivity, false)
            loadingDialog.showLoading()
            val checkSuccess = AiBoardChecker.check(this@AiToonProcessActivity, "talletor")
            loadingDialog.dismiss()
            if (!checkSuccess) return@launch
            viewModel.retryProcess()
        }
    }

    private fun updateProgress(value: Int) {
        // The first status jumps straight to its value, for example 25 on Dismissed.
        if (firstProgress) {
            binding.progressBar.mProgress = value
            firstProgress = false
            return
        }
        // Going backwards jumps straight to the value without animation
        if (value < binding.progressBar.mProgress) {
            binding.progressBar.mProgress = value
            return

        }
        binding.progressBar.smoothToProgress(value)
    }

    private fun handleTaskChanged(id: Long?) {
        if (id != null && id == task.id) {
            viewModel.setProject(task)
        }
    }

    private fun showCardDialog() {
        // show card dialog
        AiCardDialog.show(this)
    }

    private fun showCompleted() {
        binding.errorText.text = getString(R.string.ai_process_completed)
        // The result screen is opened before finishing, so back from the result does not return to
        // this progress screen.
        AiToonResultActivity.start(this, task.id)
        finish()
    }

    private fun clickBack() {
        // Records a manual exit before leaving. The back key and onBackPressed both run this same
        // tracking and navigation.
        AiToonTracker.trackCardTaskManualExit()
        goToRecentTasks()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and never passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        AiToonTracker.trackCardTaskManualExit()
        goToRecentTasks()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy and undoes the scheduling change made in loadTaskFromIntent.
        // It also runs after the early finish for a missing task, where task is the empty project.
        ToonManager.dismissTask(task.id)
        TaskScheduler.restoreDeferred()
        super.onDestroy()
    }
}
