/*
 * Runs the AI selfie style screen: a horizontal list of styles, a preview area that either loops a
 * style's sample video or shows the progress and result of a task in the current group, and a
 * button that submits the selected style. start packs a group id and an optional style id into the
 * intent. handleIntent hands these to GroupLoader, which binds the group to the adapter and the
 * view model. The view model's flows then drive the screen: list changes refill the adapter, and
 * each selected style either plays a sample video or selects the group's existing task for that
 * style. Task ids posted on AiEvents rebind the preview only when they match currentTaskId.
 */
package com.welnolix.perfectme.activity.ai.selfie

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.selfie.ui.AiSelfieStyleAdapter
import com.welnolix.perfectme.ai.selfie.vm.AiSelfieStyleVM
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.isNone
import com.welnolix.perfectme.bean.ai.localVideoPath
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.databinding.ActivityAiSelfieStyleBinding
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.ktutil.flow.clickableFlow
import com.welnolix.perfectme.ktutil.flow.collectWithLifecycle
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.video.activity.BasicsAdActivity
import com.welnolix.video.view.CenterLinearLayoutManager
import com.bumptech.glide.Glide
import ui.icons.RoundMaskDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util6.DebugViewHelper
import app.util6.RecyclerViewUtils
import app.ai.queue.TaskScheduler

class AiSelfieStyleActivity : BasicsAdActivity(), AiCardProvider {

    /**
     * A fixed key returned to AiCardProvider callers; it is never null here despite the nullable
     * type.
     */
    override fun getPrompt(): String? = "ai_selfie"
    
    companion object {
        /**
         * 启动风格页。
         */
        fun start(context: Context, groupId: Long = -1, startStyle: String? = null) {
            // With this screen already on the back stack, CLEAR_TOP plus SINGLE_TOP clears the
            // activities above it and delivers the intent to the existing instance through
            // onNewIntent, which is why onNewIntent also calls handleIntent.
            val starter = Intent(context, AiSelfieStyleActivity::class.java).apply {
                putExtra("group_id", groupId)
                // The style extra is written only when non-null, so handleIntent reads null for it
                // otherwise.
                startStyle?.let { putExtra("start_style", it) }
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(starter)
        }
        // 根据任务 id 启动：载入原图，找到或创建任务组
        suspend fun startForGroup(context: Context, groupId: Long, startStyle: String?) {
            // Returns without opening the screen when no project has this id, and again below when
            // the source image cannot be loaded.
            val project = SelfieTaskManager.findProject(groupId) ?: return
            // Glide's submit().get() blocks until the bitmap is ready, so it runs on the IO
            // dispatcher, and any exception turns into null.
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    Glide.with(context).asBitmap()
                        .load(project.srcInfo.imgPath)
                        .submit().get()
                } catch (e: Exception) {
                    null
                }
            } ?: return
            // The bitmap is stored before the screen starts because adjustPreviewSize reads its
            // width and height from EditHistory to size the preview.
            EditHistory.getInstance().setCurrentBitmap(bitmap)
            // Reuses the group that already holds this task id; otherwise a new group maps the
            // project's style id to the project id, so findTaskId later finds this task for that
            // style.
            val group = SelfieTaskManager.findGroupByTaskId(groupId) ?: SelfieTaskManager.createTaskGroup {
                it.tasks[project.styleId] = project.id
            }
            start(context, group.id, startStyle)
        }

        /**
         * 根据任务 id 启动，并定位到该任务的风格。
         */
        suspend fun startForStyle(context: Context, groupId: Long) {
            val project = SelfieTaskManager.findProject(groupId) ?: return
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    Glide.with(context).asBitmap()
                        .load(project.srcInfo.imgPath)
                        .submit().get()
                } catch (e: Exception) {
                    null
                }
            } ?: return
            EditHistory.getInstance().setCurrentBitmap(bitmap)
            val group = SelfieTaskManager.findGroupByTaskId(groupId) ?: SelfieTaskManager.createTaskGroup {
                it.tasks[project.styleId] = project.id
            }
            // The project's own style id becomes the start style, which GroupLoader passes to the
            // view model as pendingMessageState.
            start(context, group.id, startStyle = project.styleId)
        }
    }

    internal lateinit var binding: ActivityAiSelfieStyleBinding

    internal val viewModel: AiSelfieStyleVM by viewModels()

    /**
     * Id of the task shown in the preview, or -1 when none; onTaskUpdate rebinds only for this id,
     * and setProcessVisible(false) resets it.
     */
    private var currentTaskId: Long = -1

    /**
     * Internal so the loaders in the sibling file can set its task group, styles and selected
     * index.
     */
    internal val adapter by lazyNone { createAdapter() }
    private val loadingDialog by lazyNone { createDialog() }

    private val loadingHelper by lazy { createLoadingHelper() }

    private fun createAdapter() = AiSelfieStyleAdapter(this, ::onStyleClick)
    private fun onStyleClick(item: AiSelfieStyle) {
        com.welnolix.perfectme.ai.selfie.AiSelfieTracker.trackEvent("点击风格_${item.id}")
        viewModel.selectStyle(item)
    }

    private fun createDialog() = LottieLoadingOverlay(this).apply { setCloseIconVisible(false) }

    private fun createLoadingHelper() = RoundMaskDrawable(this).apply {
        setSize(70.toRoundedInt(), 70.toRoundedInt())
        setDrawable(ContextCompat.getDrawable(this@AiSelfieStyleActivity, 2131230848))
        setCornerRadius(0)
        setBackgroundColor(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiSelfieStyleBinding.inflate(LayoutInflater.from(this))
        com.welnolix.perfectme.ai.selfie.AiSelfieTracker.trackEvent("进入功能页")
        setContentView(binding.root)
        DebugViewHelper.addDebugButton(this)
        setupViews()
        observeState()
        // The launching intent is handled here; later intents to the same instance arrive through
        // onNewIntent.
        intent?.let(::handleIntent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reloads with the new intent's group, but getIntent() still returns the first intent
        // because setIntent is not called.
        intent?.let { handleIntent(it) }
    }

    /**
     * Playback is stopped before super.onDestroy releases the view. The tasks GroupLoader put
     * aside are handed back.
     */
    override fun onDestroy() {
        binding.videoView.stopPlayback()
        binding.videoView.visibility = View.GONE
        TaskScheduler.restoreDeferred()
        super.onDestroy()
    }

    private fun handleIntent(intent: Intent) {
        val groupId = intent.getLongExtra("group_id", -1)
        val styleItem = intent.getStringExtra("start_style")
        // GroupLoader.load hides this overlay as its last step.
        setLoadingVisible(true)
        // A missing group extra arrives as -1 and is passed on for findOrCreateGroup to resolve.
        lifecycleScope.launch { GroupLoader(groupId, this@AiSelfieStyleActivity, styleItem).load() }
    }

    private fun setupViews() {
        RecyclerViewUtils.setRoundedOutline(binding.relativeLayout, 10.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.afterLayout, 10.toRoundedInt())
        val lm = CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.bottomRv.layoutManager = lm
        binding.bottomRv.adapter = adapter
        // With item animations off, list refreshes redraw without change animations.
        binding.bottomRv.itemAnimator = null


        binding.bottomRv.addItemDecoration(HorizontalDecoration(14.toRoundedInt(), 20.toRoundedInt(), 20.toRoundedInt()))
        // The result image stays hidden until adjustPreviewSize has sized its container; post
        // delays the sizing until the container has been laid out with a real width and height.
        binding.blendIv.visibility = View.GONE

        binding.relativeLayout.post { adjustPreviewSize() }

        binding.ivSixth.setOnClickListener(::onBackClicked)

        binding.topCardView.gaListener = { logIapClick() }

        // The block suspends, so the loading overlay stays up for the whole submitSelected call
        // and is hidden once it returns.
        binding.videoRemove.clickableFlow {
            setLoadingVisible(true)
            viewModel.submitSelected(this@AiSelfieStyleActivity)
            setLoadingVisible(false)
        }.collectWithLifecycle(this)

        // Both the prepared and completion callbacks call start, so a sample video plays as soon
        // as it is ready and loops by restarting at its end.
        binding.videoView.setOnCompletionListener(::onVideoCompletion)
        binding.videoView.setOnPreparedListener(::onVideoPrepared)
        binding.videoView.setOnInfoListener(::onVideoInfo)
        // Pressing the preview shows the source image and releasing hides it; returning true keeps
        // the gesture so the UP event arrives.
        binding.ivFourth.setOnTouchListener(::onPreviewTouch)

        // This collection lasts as long as lifecycleScope, not only while the screen is started.
        lifecycleScope.launch { viewModel.uiEventFlow.collect(UiEventCollector(this@AiSelfieStyleActivity)) }
        // LiveData delivers each posted task id to onTaskUpdate only while this activity is at
        // least started.
        AiEvents.saveTrigger.observe(this) { onTaskUpdate(it) }
    }

    private fun adjustPreviewSize() {
        val parentWidth = binding.relativeLayout.width
        val parentHeight = binding.relativeLayout.height
        val sourceWidth = EditHistory.getInstance().getCurrentBitmap().width
        val sourceHeight = EditHistory.getInstance().getCurrentBitmap().height
        val parentRatio = parentWidth * 1.0f / parentHeight
        val sourceRatio = sourceWidth * 1.0f / sourceHeight
        // Fits the source aspect ratio inside the container. For a 1080x1440 container (0.75) and
        // a 1000x2000 image (0.5), the container is wider, giving 720x1440; for a 1080x1080
        // container and a 2000x1000 image (2.0), the result is 1080x540.
        val (targetWidth, targetHeight) = if (parentRatio > sourceRatio) {
            val width = (parentHeight * sourceRatio).toInt()
            val height = parentHeight
            width to height
        } else {
            val width = parentWidth
            val height = (parentWidth / sourceRatio).toInt()
            width to height
        }
        val layoutParams = binding.afterLayout.layoutParams
        layoutParams.width = targetWidth
        layoutParams.height = targetHeight
        binding.afterLayout.layoutParams = layoutParams

        binding.blendIv.visibility = View.VISIBLE
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun logIapClick() {
        com.welnolix.perfectme.ai.selfie.AiSelfieTracker.trackEvent("进入功能页_内购")
    }

    private fun onVideoCompletion(mp: MediaPlayer) { binding.videoView.start() }

    private fun onVideoPrepared(mp: MediaPlayer) { binding.videoView.start() }

    private fun onVideoInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Info code 3 from the player hides the placeholder over the video; returning false leaves
        // the event marked as not handled.
        if (what == 3) { setPlaceholderVisible(false) }
        return false
    }

    private fun onPreviewTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { setSourceVisible(true) }
            MotionEvent.ACTION_UP -> { setSourceVisible(false) }
        }
        return true
    }

    private fun onTaskUpdate(id: Long) {
        val project = SelfieTaskManager.findProject(id)
        // The dot badge of the task's style is refreshed for any task, even one not shown in the
        // preview.
        if (project?.shouldShowDot == true) { adapter.notifyStyleChanged(project.styleId) }
        // Only the task currently shown is rebound; an unknown id is ignored after the badge step.
        if (id != currentTaskId || project == null) { return }
        bindTask(project)
    }

    private fun observeState() {
        lifecycleScope.launch {
            // The collectors start at STARTED and are cancelled when the screen stops, then
            // launched again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ScopeLauncher(this@AiSelfieStyleActivity)(this)
                launch {
                    viewModel.styleList.collect { list ->
                        adapter.styles = list
                        adapter.notifyDataSetChanged()
                        // 100 ms after each list update, the list is flung with horizontal
                        // velocity 800, once the new items have been laid out.
                        binding.bottomRv.postDelayed({ binding.bottomRv.fling(800, 0) }, 100)
                    }
                }

                launch {
                    viewModel.selectedStyle.collect { styleItem ->
                        if (styleItem != null && canPreview(styleItem)) {
                            showStylePreview(styleItem)
                        } else {
                            if (currentTaskId > 0) {
                                val target = styleItem?.id ?: ""
                                val taskId = findTaskId(target)
                                if (taskId > 0) selectTask(taskId)
                            } else {
                                hidePreview()
                            }
                        }
                        if (styleItem != null) {
                            // Passing -1 hides both hint views through setHintText's non-positive
                            // branch.
                            setHintText(if (canPreview(styleItem)) 2131886261 else -1)
                        }
                    }
                }
            }
        }
    }

    /** A style other than "none" can be previewed while the group holds no task for it. */
    private fun canPreview(style: AiSelfieStyle) = !style.isNone && adapter.taskGroup?.tasks?.get(style.id) == null

    /**
     * Returns -1 when no group is bound or the group has no task for the style; callers treat only
     * positive ids as tasks.
     */
    private fun findTaskId(styleId: String): Long = adapter.taskGroup?.tasks?.get(styleId) ?: -1L

    internal fun showStylePreview(styleItem: AiSelfieStyle) {
        binding.videoRemove.visibility = View.VISIBLE
        binding.videoView.visibility = View.VISIBLE
        setPlaceholderVisible(canPreviewInline = true)
        setHintText(2131886261)
        // Playback stops first because loadVideo returns early while isPlaying. Posting runs it
        // after the view has been made visible, since loadVideo also returns unless the view is
        // VISIBLE.
        binding.videoView.stopPlayback()
        binding.videoView.post { loadVideo() }
    }

    internal fun hidePreview() {
        // The submit button becomes INVISIBLE and keeps its layout space, while the video view is
        // GONE.
        binding.videoRemove.visibility = View.INVISIBLE
        binding.videoView.visibility = View.GONE
        setHintText(-1)
        binding.videoView.stopPlayback()

        setPlaceholderVisible(canPreviewInline = false)
    }

    private fun bindTask(task: AiSelfiePrj, smooth: Boolean = true) {
        // Unfinished tasks show the progress group, bar, status text and loading layout. Finished
        // tasks hide them and show ivFourth, whose touch listener reveals the source image.
        val isDone = task.isComplete
        binding.group.visibility = if (isDone) View.INVISIBLE else View.VISIBLE
        binding.linearProgress.visibility = if (isDone) View.INVISIBLE else View.VISIBLE
        binding.lastText.visibility = if (isDone) View.INVISIBLE else View.VISIBLE
        binding.loadingLayout.visibility = if (isDone) View.INVISIBLE else View.VISIBLE
        binding.ivFourth.visibility = if (isDone) View.VISIBLE else View.GONE

        binding.loadingLayout.start()
        Glide.with(this).load(task.srcInfo.imgPath).into(binding.ivSeventh)
        // The result image loads only once the task is complete.
        task.resultInfo.imgPath.takeIf { isDone }?.let {
            Glide.with(this).load(it).into(binding.blendIv)
        }
        // Viewing the task clears its dot mark, so later updates for it no longer refresh the
        // badge.
        if (task.shouldShowDot) {
            SelfieTaskManager.markDotShown(task.id)
        }

        // A nonzero failCode wins over state: the failure view replaces the progress, and the hint
        // and button text set below are skipped.
        if (task.failCode != 0) {
            showFailure(task.isCensorFailed)
            return
        }
        // States map to fixed progress steps: 0–2 gives 10, 3–4 gives 25, 5 (queued) gives 35–50,
        // 6–10 gives 75, 11 gives 90 and 15 gives 100. Any other state leaves the progress and
        // status text unchanged.
        when (task.state) {
            in 0..2 -> {
                setProgress(10, smooth)
                setStatusText(getString(2131887774))
            }
            in 3..4 -> {
                setProgress(25, smooth)
                setStatusText(getString(2131887349))
            }
            5 -> {
                // waitingPos 0 gives 50, waitingPos 3 gives 40 and waitingPos 7 gives 35. The
                // status shows waitingPos + 1 with a floor of 1, so waitingPos 0 reads as 1.
                val minProgress = if (task.waitingPos <= 4) 40 else 35
                val maxProgress = if (task.waitingPos <= 1) 50 else minProgress
                setProgress(maxProgress, smooth)
                setStatusText(getString(2131887551, (task.waitingPos + 1).coerceAtLeast(1)))
            }
            in 6..10 -> {
                setProgress(75, smooth)
                setStatusText(getString(2131886246))
            }
            11 -> {
                setProgress(90, smooth)
                setStatusText(getString(2131886246))
            }
            15 -> {
                setProgress(100, smooth)
            }
        }
        setHintText(2131886269)
        if (task.isComplete) { binding.videoRemove.setText(2131887394) } else { binding.videoRemove.setText(2131886952) }
    }

    private fun showFailure(isCensorFail: Boolean) {
        // bindTask returns right after this call, so the failure views stay until the task is
        // bound again.
        binding.loadingLayout.showFailed()
        binding.linearProgress.visibility = View.GONE
        binding.lastText.visibility = View.GONE

        if (isCensorFail) {
            setHintText(2131887584) // 审核不通过
        } else {
            setHintText(2131886283) // 操作失败
        }
        binding.videoRemove.setText(2131887385)
    }

    internal fun setLoadingVisible(visible: Boolean) {
        if (visible) loadingDialog.show() else loadingDialog.hide()
    }

    internal fun selectTask(id: Long) {
        // The views switch to task mode before the lookup, so an unknown id still hides the video
        // and leaves currentTaskId set, with nothing bound.
        binding.videoRemove.visibility = View.VISIBLE
        binding.videoView.visibility = View.GONE

        setPlaceholderVisible(canPreviewInline = false)
        // Showing the task frame also stops any sample video still playing.
        setProcessVisible(isVisible = true)
        currentTaskId = id
        val task = SelfieTaskManager.findProject(id) ?: return
        // smooth = false sets the bar straight to the state's value instead of animating from the
        // previous task's progress.
        bindTask(task, smooth = false)
    }

    internal fun loadVideo() {
        // Each guard returns quietly: already playing, view not shown, no selected style, no local
        // video path, or the file not yet on disk. DownloadStateLoader calls this again when a
        // download completes.
        if (binding.videoView.isPlaying) return
        if (binding.videoView.visibility != View.VISIBLE) return

        val styleItem = viewModel.selectedStyle.value ?: return
        val path = styleItem.localVideoPath ?: return
        if (!path.exists()) return

        // Setting the path starts preparation, and onVideoPrepared then starts playback.
        binding.videoView.setVideoPath(path.absolutePath)
    }

    /* [UI] Views Control */

    private fun setPlaceholderVisible(canPreviewInline: Boolean) {
        binding.ivFifth.visibility = if (canPreviewInline) View.VISIBLE else View.GONE
    }

    private fun setHintText(@StringRes hintRes: Int) {
        // Any non-positive id, such as the -1 callers pass, hides both hint views.
        if (hintRes <= 0) {
            binding.downAi.visibility = View.GONE
            binding.afterTv.visibility = View.GONE
            return
        }
        // downAi appears only together with the hint id that style previews use.
        binding.downAi.visibility = if (hintRes == 2131886261) View.VISIBLE else View.GONE
        binding.afterTv.visibility = View.VISIBLE
        binding.afterTv.setText(hintRes)
    }

    private fun setStatusText(text: String) { binding.lastText.text = text }

    /* [UI] Views Control */

    private fun setSourceVisible(isVisible: Boolean) {
        binding.ivSeventh.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    internal fun setProcessVisible(isVisible: Boolean) {
        binding.topFrameLayout.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        // Hiding the task frame also forgets the current task, so later task updates no longer
        // rebind the preview.
        if (isVisible) binding.videoView.stopPlayback() else currentTaskId = -1
    }

    private fun setProgress(progress: Int, smooth: Boolean) {
        // smooth animates the bar toward the value; otherwise the field is assigned directly with
        // no animation.
        if (smooth) {
            binding.linearProgress.smoothToProgress(progress)
        } else {
            binding.linearProgress.mProgress = progress
        }
    }

    /**
     * The footer holding the ad is shown only after an ad loads, and removed from layout when none
     * loads.
     */
    override fun onAdmobLoadSuc() { binding.footerLayout.visibility = View.VISIBLE }
    override fun onAdmobNoLoad() { binding.footerLayout.visibility = View.GONE }
}
