/*
 * Shows the progress of one clothes AI task, chosen by the id passed to start, and moves on to the
 * result editor or the recent-tasks screen when the task finishes or the user leaves. onCreate
 * inflates the binding and runs init. init loads the task into AiClothesProcessVM, styles the
 * header, then observes the view model's thumbnail, state and event LiveData and
 * AiEvents.saveTrigger. Each ShowState maps to a fixed progress percentage and status text. The
 * task field is set in loadTask before anything else reads it, including onDestroy.
 */
package com.welnolix.perfectme.activity.ai.clothes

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
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.ai.clothes.vm.AiClothesProcessVM
import com.welnolix.perfectme.ai.clothes.vm.ClothesTool
import com.welnolix.perfectme.ai.clothes.vm.ShowState
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.video.activity.BasicsActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import app.ai.queue.TaskScheduler
import app.util6.DebugViewHelper
import app.util6.ToastUtil

class AiClothesProcessActivity : BasicsActivity() {

    private lateinit var binding: ActivityAiToonProcessBinding
    private val viewModel: AiClothesProcessVM by viewModels()

    /**
     * Assigned in loadTask even when the lookup fails, so reads of task.id in the observers and in
     * onDestroy never hit an uninitialized lateinit property.
     */
    private lateinit var task: AiClothesPrj

    /**
     * Lets the first state set the bar directly with no animation from its initial value.
     */
    private var isFirstProgress = true

    private fun bindListeners() {
        binding.hintText.setOnClickListener {
            onVerifyClick(it)
        }
        binding.titleText.setOnClickListener {
            onCloseClick(it)
        }
        binding.imageView.setOnClickListener {
            onBackClick(it)
        }

    }

    private fun onVerifyClick(view: View) {
        verifyThenStart()
    }

    private fun onCloseClick(view: View) {
        openRecentTasks(false)
    }

    private fun onBackClick(view: View) {
        clickBack()
    }

    /**
     * Shows resultGroup and hides loadingGroup, which keeps its layout space, then starts the
     * loading animation; showResult swaps the two groups back.
     */
    private fun showLoading() {
        binding.resultGroup.isVisible = true
        binding.loadingGroup.isInvisible = true
        binding.loadingView.start()
    }

    private fun loadTask() {
        val taskId = intent.getLongExtra("AI_CLOTHES_ID", -1L)
        val task = ClothesAiManager.findTaskById(taskId)
        // On a null lookup an empty task is still assigned, a toast is shown and the activity
        // finishes; finish() does not return from init, so the rest of setup still runs on the
        // empty task.
        if (task == null) {
            this.task = ClothesAiManager.createEmptyTask()
            ToastUtil.showRes(R.string.error)
            finish()
        } else {
            this.task = task
            ClothesAiManager.hideDot(task.id)
            viewModel.setTask(task)
            // Cancels all scheduled work and then resumes only this task's id; onDestroy calls
            // restoreDeferred on the same scheduler.
            TaskScheduler.let {
                it.cancelAll()
                it.resumeById(task.id)
            }

        }
    }


    private fun setupTitle() {
        val text = getString(R.string.clothes_remover)
        val emoji = getString(R.string.app_hot_title_emoji_1)

        val builder = SpannableStringBuilder()
        builder.append(text)
        builder.append(" ")
        // The hex literal is a Long because it exceeds Int range, so toInt() converts it to the
        // signed ARGB int the span takes.
        val colorSpan = ForegroundColorSpan(0xFFFF5571.toInt())
        // start and value both hold the length after the text and the space, so both spans cover
        // only the emoji; with a 10-character text they run from 11 to 11 plus the emoji's length.
        val start=builder.length
        val boldSpan=StyleSpan(Typeface.BOLD)
        val value = builder.length
        builder.append(emoji)
        builder.setSpan(boldSpan,value,builder.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(colorSpan, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val spannedString = SpannedString(builder)
        binding.percentText.text = spannedString

        binding.progressBar.onProgressChanged = { progress ->
            updateProgressBias(progress)
        }
        showLoading()
    }

    private fun updateProgressBias(progress: Int) {
        val progressParams = binding.countText.layoutParams as ConstraintLayout.LayoutParams
        // Maps 0..100 onto a bias of 0..1, so 50 gives 0.5 and centres the label; reassigning
        // layoutParams applies the change.
        progressParams.horizontalBias = progress / 100f
        binding.countText.layoutParams = progressParams
        binding.countText.text = "$progress%"
    }


    private fun observeAll() {
        observeImage()
        observeProgressState()
        observeSubmitState()
    }

    private fun observeProgressState() {
        viewModel.stateInfos.observe(this) {
            when (it) {
                is ShowState.ShowLoading -> {
                    showWaitingText()
                    updateProgress(25)
                }

                is ShowState.ShowIdle -> {
                    updateProgress(50)
                }

                is ShowState.ShowWaiting -> {
                    // Clamps the queue position so 0 or a negative value is shown as 1.
                    showQueueCount(it.pos.coerceAtLeast(1))
                    updateProgress(50)
                }

                is ShowState.ShowEmpty -> {
                    showPreparingText()
                    updateProgress(60)
                }

                is ShowState.ShowDismiss -> {
                    updateProgress(70)
                }

                is ShowState.ShowHidden -> {
                    updateProgress(100)
                }

                is ShowState.ShowSuccess -> {
                    openResultEditor()
                }

                is ShowState.ShowFail -> {
                    showResult(it.censorFail)
                }
            }
        }
    }

    private fun observeTaskChanges() {
        // Refreshes the view model only when the saved id matches this task; null and other ids
        // are ignored.
        AiEvents.saveTrigger.observe(this) { id ->
            if (id != null && id == task.id) viewModel.setTask(task)
        }
    }

    private fun observeSubmitState() {
        viewModel.events.observe(this) {
            when (it) {
                is ClothesTool.BrushTool -> {
                    showLoading()
                }

                // Compared by equality rather than by an is check, unlike BrushTool.
                ClothesTool.EraserTool -> {
                    showCardDialog()
                }
            }
        }
    }

    private fun clickBack() {
        openRecentTasks(false)
    }

    private fun observeImage() {
        viewModel.thumbPaths.observe(this) {
            loadImage(it)
        }
    }

    private fun loadImage(path: String?) {
        Glide.with(this)
            .load(path)
            .into(binding.resultImage)
    }



    private fun verifyThenStart() {
        // The loading dialog stays up only while the check runs and is dismissed before the result
        // is used; a failed check leaves the task untouched.
        lifecycleScope.launch {
            val loadingDialog = LoadingDialog(this@AiClothesProcessActivity, false)
            loadingDialog.show()
            val verify = AiBoardChecker.check(this@AiClothesProcessActivity, "talletor")
            loadingDialog.dismiss()
            if (!verify) return@launch
            // 权限均通过
            viewModel.retryFailedTask()

        }
    }


    private fun showWaitingText() {
        binding.errorText.text = getString(R.string.tool_loading)
    }


    /**
     * Hides the dot and shows loadingGroup instead of resultGroup. censorFail picks which failure
     * message appears.
     */
    private fun showResult(censorFail: Boolean) {
        ClothesAiManager.hideDot(task.id)
        binding.loadingGroup.isVisible = true
        binding.resultGroup.isInvisible = true

        if (censorFail) {
            binding.progressText.text = getString(R.string.tool_all_loading_failed)
        } else {
            binding.progressText.text = getString(R.string.ai_beauty_failed_try_again)
        }

    }

    /**
     * loadTask must run first so that task and the view model are set before the observers attach
     * and deliver values.
     */
    private fun init(){
        loadTask()
        setupTitle()
        observeAll()
        observeTaskChanges()
        bindListeners()
        DebugViewHelper.addDebugButtonAligned(this, true)
    }

    private fun showPreparingText() {
        binding.errorText.text = getString(R.string.ai_loading_small)
    }

    private fun showCardDialog(){
        AiCardDialog.show(this)
    }

    private fun showQueueCount(count: Int) {
        binding.errorText.text = getString(
            R.string.ai_queue_inline_waiting_count,
            count
        )
    }

    private fun openRecentTasks(isCheckLater: Boolean) {
        AiRecentTaskActivity.start(this, "ai_clothes")
        finish()
    }

    /**
     * Hides the dot, opens the editor with this task's id and finishes, so back from the editor
     * does not return here.
     */
    private fun openResultEditor() {
        ClothesAiManager.hideDot(task.id)
        binding.errorText.text = getString(R.string.animate_has_been_generated)
        AiClothesEditResActivity.launcher.start(this, task.id)
        finish()
    }

    /**
     * The first call jumps straight to the target. After that, a lower target also jumps without
     * animation and a higher one animates. Example: ShowLoading sets 25 at once, ShowWaiting then
     * animates 25 to 50, and a later ShowLoading drops straight back to 25.
     */
    private fun updateProgress(target: Int) {
        if (isFirstProgress) {
            binding.progressBar.mProgress = target
            isFirstProgress = false
            return
        }
        if (target < binding.progressBar.mProgress) {
            binding.progressBar.mProgress = target
            return
        }
        binding.progressBar.smoothToProgress(target)
    }

    companion object {
        /**
         * Stores the id under the same extra key that loadTask reads.
         */
        fun start(context: Context, id: Long) {
            val starter = Intent(context, AiClothesProcessActivity::class.java)
            starter.putExtra("AI_CLOTHES_ID", id)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAiToonProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onDestroy() {
        // Hides this task's dot and calls restoreDeferred to pair with the cancelAll and
        // resumeById calls in loadTask.
        ClothesAiManager.hideDot(task.id)
        TaskScheduler.restoreDeferred()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true to consume the back key, so the default handling does not run; clickBack
        // opens recent tasks and finishes the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
