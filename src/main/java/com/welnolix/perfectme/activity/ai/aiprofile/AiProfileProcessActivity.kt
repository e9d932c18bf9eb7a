/*
 * Shows the progress screen for one AI profile project, looked up by the id passed in the intent,
 * and keeps its status text, countdown and failure view current. onCreate loads the project from
 * AiProfileRepository, and init then hands it to ProcessingActivityVM, wires the clicks,
 * subscribes to view-model and repository LiveData, and starts a timer that redraws the status
 * every 333 ms. Repository and save-trigger updates push the same task object back into the view
 * model. Events from the view model and from the repository all pass through handleEvent, which
 * turns them into toasts, task deletion, back handling or the result screen. Leaving the screen
 * either goes to the recent-tasks screen, shows a confirm dialog, or uploads the project and then
 * finishes according to its type.
 */
package com.welnolix.perfectme.activity.ai.aiprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.pro.AiProActivity
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.vm.AiProfileEvent
import com.welnolix.perfectme.ai.aiprofile.vm.ProcessingActivityVM
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.databinding.ActivityAiProfileBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.media.AiProfileImportStrategy
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.activity.BasicsActivity
import app.attribute.Flags
import app.ai.queue.TaskScheduler
import app.util6.NetworkUtil
import app.util6.ThreadUtil
import app.util6.ToastUtil
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

class AiProfileProcessActivity : BasicsActivity() {
    companion object Launcher {
        /**
         * The two extra keys must match the ones onCreate reads, and fromType 1 makes back go
         * straight to the recent-tasks screen.
         */
        fun start(context: Context, id: Long, fromType: Int) {
            val intent = Intent(context, AiProfileProcessActivity::class.java)
            intent.putExtra("profile_prj_key", id)
            intent.putExtra("profile_prj_from_type", fromType)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate before anything else reads it; if the lookup fails it still gets an
     * empty project, so onDestroy can read task.id.
     */
    private lateinit var task: AiProfilePrj
    private var fromType: Int = 0
    /**
     * Holds the exit confirm dialog while it is showing, so onTaskCompleted can dismiss it; the
     * dialog's own callback clears it.
     */
    private var taskDialog: ConfirmDialog? = null
    private val viewModel by viewModels<ProcessingActivityVM>()
    private var loadingDialog: LoadingDialog? = null

    /**
     * With a Long.MAX_VALUE duration the timer keeps ticking every 333 ms until onDestroy cancels
     * it, and each tick recomputes the countdown text.
     */
    private val tickTimer = object : CountDownTimer(Long.MAX_VALUE, 333) {
        override fun onTick(millisUntilFinished: Long) = onTickRefresh()
        override fun onFinish() = onTickRefresh()
    }
    private val listObserver = Observer<List<AiProfilePrj>> { onTaskListChanged(it) }
    private val countObserver = Observer<Long> { onTaskIdUpdate(it) }
    private val eventObserver = Observer<AiProfileEvent.FailedEvent> { onTaskEvent(it) }

    private lateinit var binding: ActivityAiProfileBinding

    /**
     * prjType 0 enters the editor in image-only mode under the "AI_PROFILE" name, 1 opens the
     * result screen for the project from peekLocalProject when there is one, and -1 only finishes.
     */
    private fun finishByType() {
        when (task.prjType) {
            0 -> {
                AiProfileImportStrategy.setAiProfileFaceNsTip(true)
                EnterEditManager.getInstance().bindActivity(this)
                EnterEditManager.getInstance().setMediaImageOnly()
                EnterEditManager.getInstance().enterEditByName("AI_PROFILE", null)
                finish()
            }

            1 -> {
                val newTask = AiProfileRepository.peekLocalProject()
                if (newTask != null) {
                    AiProfileResultActivity.start(this, newTask.id)
                }
                finish()
            }

            -1 -> {
                finish()
            }
        }
        // finish() only schedules the close, so this log runs after whichever branch was taken.
        AiProfileLogger.logManualExit(task)
    }

    private fun updateProgressView() {
        // Which view shows depends only on failCode, not on state.
        if (task.failCode != 0) {
            binding.aigcLoadingView.showFailed()
        } else {
            binding.aigcLoadingView.showProgress()
        }
    }

    private fun updateStatusText() {
        // State 30 leaves the previous text and the progress view untouched.
        if (task.state == 30) {
            return
        }
        // States 0–3 show the create text, 4 and 5 their own texts, 6–9 the training text, 10 the
        // done text, and anything else the wait text.
        var text = when (task.state) {
            0,
            1,
            2,
            3 -> {
                getString(R.string.aiprofile_status_create)
            }

            4 -> {
                getString(R.string.aiprofile_status_create_done)
            }

            5 -> {
                getString(R.string.aiprofile_status_created)
            }

            6,
            7,
            8,
            9 -> {
                getString(R.string.create_status_train_model)
            }

            10 -> {
                getString(R.string.aiprofile_status_task_done)
            }

            else -> {
                getString(R.string.aiprofile_status_wait)
            }
        }

        // Remaining time is the start time plus the expected duration minus now; for example,
        // 1,000,000 + 90,000 − 1,045,500 gives 44,500 ms, which becomes 44 s after integer
        // division, so anything under one second or overdue adds no countdown.
        val time =
            task.needTimeFrom + task.needTime.toMillis() - System.currentTimeMillis()
        val timeDivide = time / 1000L
        if (timeDivide > 0) {
            text += ", " + getString(R.string.create_wait_format, timeDivide)
        }

        // A non-zero failCode replaces the whole text, countdown included, with the wait text.
        if (task.failCode != 0) {
            text = getString(R.string.aiprofile_status_wait)
        }

        binding.textView5.text = text
        updateProgressView()
    }

    private fun deleteTask(taskId: Long) {
        // A blocking loading dialog stays up while the board check runs; the task is removed only
        // when the check returns true, and the coroutine is tied to this activity's lifecycle.
        lifecycleScope.launch {
            val loadingDialog = LoadingDialog(this@AiProfileProcessActivity, false)
            loadingDialog.show()
            val b = AiBoardChecker.check(this@AiProfileProcessActivity, "ai_profile")
            loadingDialog.dismiss()
            if (!b) {
                return@launch
            }
            AiProfileRepository.removeTask(taskId)
            refreshProgress()
        }
    }

    private fun showExitConfirm() {
        val content = getString(R.string.create_exit_title)
        // A callback value of false triggers requestRetry, which uploads the project and then
        // finishes; any callback first clears taskDialog.
        ConfirmDialog(this, getString(R.string.hint), content) {
            taskDialog = null
            if (!it) {
                //retry
                requestRetry()
            }
        }.apply {
            setConfirmText(getString(R.string.cancel))
            setCancelText(getString(R.string.recent))
            taskDialog = this
            show()
        }
    }

    /**
     * Creates at most one dialog: repeated show calls don't stack dialogs, and hiding when none is
     * showing does nothing.
     */
    private fun setLoading(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this@AiProfileProcessActivity, false)
                loadingDialog!!.show()
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                loadingDialog = null
            }
        }
    }

    private fun onTaskEvent(event: AiProfileEvent.FailedEvent) {
        // Events for other task ids are ignored, and the task is pushed to the view model again
        // before the event is handled.
        if (event.taskId == task.id) {
            viewModel.setPrj(task)
            handleEvent(event)
        }
    }

    private fun onTaskListChanged(projects: List<AiProfilePrj>) {
        // The list contents are unused; any change simply makes the view model re-read the current
        // task object.
        viewModel.setPrj(task)
    }

    private fun onTaskIdUpdate(projectId: Long) {
        if (projectId == task.id) {
            viewModel.setPrj(task)
        }
    }

    /**
     * fromCheckLater only chooses which log call is made; both paths open the recent-tasks screen
     * and finish.
     */
    private fun exitToRecent(fromCheckLater: Boolean) {
        AiRecentTaskActivity.start(this, "ai_profile")
        if (!fromCheckLater) {
            AiProfileLogger.logManualExit(task)
        } else {
            AiProfileLogger.logCheckLater(task)
        }
        finish()
    }

    private fun requestCancel() {
        // The upload callback is passed through runOnUiThread before it touches dialogs or
        // navigation.
        AiProfileRepository.uploadProject(task) {
            onCancelResult(it)
        }
    }

    private fun onCancelResult(success: Boolean) = runOnUiThread {
        applyCancelResult(success)
    }

    private fun applyCancelResult(success: Boolean) {
        setLoading(false)
        // A failed upload takes the same route as a missing task: the confirm dialog for prjType
        // -1, otherwise the recent-tasks screen.
        if (success) {
            finishByType()
        } else {
            onNoTaskFound()
        }
    }

    private fun requestRetry() {
        setLoading(true)
        AiProfileRepository.uploadProject(task) {
            onRetryResult(it)
        }
    }

    /**
     * The success flag is not consulted, so the screen hides the loading dialog, logs and finishes
     * whatever the upload outcome.
     */
    private fun onRetryResult(success: Boolean) = runOnUiThread {
        finishAfterRetry()
    }

    private fun finishAfterRetry() {
        setLoading(false)
        AiProfileLogger.logManualExit(task)
        finish()
    }

    private fun handleEvent(event: AiProfileEvent) {
        // Both view-model events and repository failure events arrive here.
        when (event) {
            is AiProfileEvent.EmptyEvent -> {
                // do nothing
            }

            is AiProfileEvent.FailedEvent -> {
                handleError(event.errorCode)
            }

            is AiProfileEvent.RetryEvent -> {
                deleteTask(event.taskId)
            }

            is AiProfileEvent.CancelTaskEvent -> {
                onClickBack()
            }

            is AiProfileEvent.SuccessEvent -> {
                onTaskCompleted()
            }
        }
    }

    private fun handleError(errorCode: Int) {
        AiProfileRepository.dismissDot(task.id)
        // Network availability is checked before the error code, so when offline the network toast
        // wins for every code.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showRes(R.string.aiprofile_status_network_error)
        } else {
            if (errorCode == -60002) {
                // Request code 1001 is matched in onActivityResult, where an OK result emits a
                // fail event through the view model.
                AiProActivity.launchForResult(
                    this,
                    task.style,
                    1001
                )
            } else {
                ToastUtil.showRes(R.string.aiprofile_status_task_fail)
            }
        }
    }

    private fun onTaskCompleted() {
        AiProfileRepository.dismissDot(task.id)
        taskDialog?.dismiss()
        taskDialog = null
        // The result screen opens after a 500 ms delay, so openResult must check that the activity
        // is still alive.
        ThreadUtil.postOnMainDelayed({
            openResult()
        }, 500)
    }

    private fun openResult() {
        if (this@AiProfileProcessActivity.isDestroyed || this@AiProfileProcessActivity.isFinishing) {
            return
        }
        AiProfileResultActivity.start(this@AiProfileProcessActivity, task.id)
        finish()
    }

    private fun observeData() {
        // All three LiveData sources are bound to this activity's lifecycle and stop delivering
        // after it is destroyed.
        AiProfileRepository.projectsLiveData
            .observe(this, listObserver)
        AiProfileRepository.failureEvent.observe(this, eventObserver)
        AiEvents.saveTrigger.observe(this, countObserver)

        val instance = TaskScheduler
        // Cancels all scheduled work and then resumes only this task; onDestroy calls
        // restoreDeferred.
        instance.cancelAll()
        instance.resumeById(task.id)
    }

    private fun setupViews() {
        val pro = getString(R.string.aiprofile_pro)
        val intentCreate = getString(R.string.aiprofile_gpu_intent)
        val spannableString = SpannableStringBuilder()
        spannableString.append(pro)
        spannableString.append(" ")
        val span1 = ForegroundColorSpan(Color.parseColor("#FF5571"))
        // span2 and span4 are both the offset just after the prefix and its space, so the color
        // and the bold cover only intentCreate; with a prefix of "PRO" both spans run from index 4
        // to the end.
        val span2 = spannableString.length
        val span3 = StyleSpan(Typeface.BOLD)
        val span4 = spannableString.length
        spannableString.append(intentCreate)
        spannableString.setSpan(span3, span4, spannableString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span1, span2, spannableString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        val firstString = SpannedString(spannableString)
        binding.textView4.text = firstString

        binding.textView6.setOnClickListener(this::onCancelClick)
        binding.imageView.setOnClickListener(this::onRetryClick)
        binding.textView2.setOnClickListener(this::onCheckLaterClick)

        // The debug button is shown only when the default flag equals the true value.
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE) {
            binding.debug10Tasks.visibility = View.VISIBLE
            binding.debug10Tasks.setOnClickListener(this::onDebugClick)
        }
    }

    private fun onClickBack() {
        // fromType 1 always exits to the recent-tasks screen, whatever the task state is.
        if (fromType == 1) {
            exitToRecent(false)
            return
        }
        val state = task.state
        // States below 0 or from 5 upward don't upload; a project of type -1 asks for confirmation
        // first.
        if (state < 0 || state >= 5) {
            if (task.prjType == -1) {
                showExitConfirm()
            } else {
                exitToRecent(false)
            }
            return
        }
        val cancel = {
            requestCancel()
        }
        // For states 0–4 the loading dialog stays up until applyCancelResult hides it.
        setLoading(true)
        // In state 3 with no failure, the cancel upload waits for a save trigger for this project
        // that comes with a taskId or a failCode; for example, while taskId is still null,
        // triggers are ignored.
        if (task.state == 3 && task.failCode == 0) {
            // This one-shot observer removes itself after it fires once, and being bound to the
            // lifecycle also drops it on destroy.
            AiEvents.saveTrigger.observe(this, object : Observer<Long> {
                override fun onChanged(projectId: Long) {
                    if (projectId == task.id && (task.taskId != null || task.failCode != 0)) {
                        cancel.invoke()
                        AiEvents.saveTrigger.removeObserver(this)
                    }
                }
            })
        } else {
            cancel.invoke()
        }
    }

    private fun onCancelClick(view: View) {
        viewModel.emitFailEvent()
    }

    private fun onRetryClick(view: View) {
        viewModel.navigateToDetail()
    }

    private fun onCheckLaterClick(view: View) {
        exitToRecent(true)
    }

    private fun onDebugClick(view: View) {
        AiProfileRepository.validateProject(task)
    }

    /**
     * The timer starts only after the observers are attached, because each tick reads the task and
     * writes to the binding.
     */
    private fun bindViewModel() {
        viewModel.thumbPath.observe(this, this::loadImage)
        viewModel.status.observe(this, this::updateTaskState)
        viewModel.endTime.observe(this, this::onStateChanged)
        viewModel.eventData.observe(this, this::onEvent)
        viewModel.state.observe(this, this::onStatusChanged)

        tickTimer.start()
    }

    private fun loadImage(path: String?) {
        Glide.with(this)
            .load(path)
            .into(binding.blendImageView)
    }

    private fun updateTaskState(status: Int?) {
        // Status 0, 1 and 2 each show one panel; any other value, null included, hides all three
        // while INVISIBLE keeps their layout space.
        binding.failedTask.visibility = if (status == 2) View.VISIBLE else View.INVISIBLE
        binding.sampleTask.visibility = if (status == 1) View.VISIBLE else View.INVISIBLE
        binding.normalTask.visibility = if (status == 0) View.VISIBLE else View.INVISIBLE
        updateStatusText()
    }

    private fun onStateChanged(endTime: Long?) {
        updateStatusText()
    }

    private fun onEvent(event: AiProfileEvent) {
        handleEvent(event)
    }

    private fun onStatusChanged(state: Int?) {
        updateStatusText()
    }

    private fun onNoTaskFound() {
        if (task.prjType == -1) {
            showExitConfirm()
        } else {
            exitToRecent(false)
        }
    }

    private fun refreshProgress() {
        updateProgressView()
    }

    private fun onTickRefresh() {
        updateStatusText()
    }

    override fun onActivityResult(requestCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resCode, data)
        // Reacts only to the 1001 request that handleError starts, and only when it returns an OK
        // result.
        if (requestCode == 1001 && resCode == Activity.RESULT_OK) {
            viewModel.emitFailEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiProfileBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // An id of -1 is used when the extra is missing, and it goes through the same lookup.
        val taskId = intent.getLongExtra("profile_prj_key", -1)
        fromType = intent.getIntExtra("profile_prj_from_type", fromType)
        val taskById = AiProfileRepository.findProject(taskId)
        // A missing project gets an empty placeholder so the lateinit field is set, and the screen
        // shows a toast, finishes and skips init.
        if (taskById == null) {
            task = AiProfileRepository.newEmptyProject()
            ToastUtil.showRes(R.string.pro_download_unable)
            finish()
            return
        } else {
            task = taskById
        }
        AiProfileRepository.dismissDot(taskId)
        init()
    }

    private fun init() {
        // The view model must receive the task before the views and observers read from it.
        viewModel.setPrj(task)
        setupViews()
        bindViewModel()
        observeData()
    }

    override fun onDestroy() {
        AiProfileRepository.dismissDot(task.id)
        TaskScheduler.restoreDeferred()
        // Cancelling the timer stops ticks that would otherwise keep writing to the binding after
        // destroy.
        tickTimer.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and sent to the view model instead of finishing the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewModel.navigateToDetail()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
