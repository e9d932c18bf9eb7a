/*
 * Runs the AI hairstyle screen: it takes the source photo from HairCache, shows it, and fills a
 * colour strip and a four-column style grid from HairFuncVM flows. Whenever the view model emits a
 * mask path, the file is decoded into the effect image that replaces the photo on screen; holding
 * a finger on the compare icon shows the original until release. Project events drive a loading
 * overlay and confirm dialogs, and the user can export, open the result screen or open the eraser
 * screen. HairCache carries bitmaps to and from the other hair activities and is cleared when this
 * activity is destroyed.
 */
package com.welnolix.perfectme.activity.ai.hair

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.events.EventLogger
import app.attribute.Flags
import app.storage2.DirectoryManager
import app.tracking.FeatureTracker
import app.util2.ClipboardHelper
import app.util2.setDebouncedClickListener
import app.util6.ThreadUtil
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.adapter.ai.HairColorAdapter
import com.welnolix.perfectme.adapter.ai.HairOptionAdapter
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.hair.HairCache
import com.welnolix.perfectme.ai.hair.vm.HairFuncVM
import com.welnolix.perfectme.bean.ai.hair.HairOptionItem
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.databinding.ActivityHairFuncBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.launchAndRepeatInLifecycle
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.ProjectManager
import com.welnolix.perfectme.manager.QuickMagicManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.activity.BasicsActivity
import gesture.TouchGestureAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class HairFuncActivity : BasicsActivity() {
    companion object {
        fun startFrom(context: Activity) {
            val intent = Intent(context, HairFuncActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val binding: ActivityHairFuncBinding by lazyNone {
        ActivityHairFuncBinding.inflate(layoutInflater)
    }

    private val viewModel: HairFuncVM by viewModels()
    private lateinit var oriImage: Bitmap
    private var effectImage: Bitmap? = null
    private var dialog: ConfirmDialog? = null


    // 颜色列表
    private val colorAdapter: HairColorAdapter by lazyNone { HairColorAdapter() }

    // 风格列表
    private val optionAdapter: HairOptionAdapter by lazyNone {
        HairOptionAdapter { onOptionClicked(it) }
    }

    /**
     * Handles two-finger gestures on the third layout by moving and scaling the display view
     * itself, not the bitmap; the new scale is the current scaleX times the gesture factor,
     * clamped to 0.5..10, so scaleX 8 with a factor of 1.5 gives 12 and is stored as 10.
     */
    private val zoomHandler = object : TouchGestureAdapter() {

        override fun onTwoFingerTransform(
            dx: Float, dy: Float,
            focusX: Float, focusY: Float,
            scale: Float, angle: Float
        ) {
            val view = binding.displayView

            var s = view.scaleX * scale
            s = max(min(s, 10f), 0.5f)
            view.scaleX = s
            view.scaleY = s

            view.translationX += dx
            view.translationY += dy

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
    }

    /**
     * loadInitialImage must run first, because it may finish the activity and it sets oriImage,
     * which the touch, export and result paths read later.
     */
    private fun init() {
        EventLogger.logEventPair("save_page", "AI换发型_进入功能页")
        loadInitialImage()
        setupRecyclers()
        observeLiveEvents()
        setupClicks()
        collectFlows()
        setupCopyId()
    }

    private fun loadInitialImage() {
        val realImage = HairCache.bitmap
        // With no usable cached photo there is nothing to edit, so the screen closes before
        // oriImage is assigned and the rest of the setup works on a finishing activity.
        if (realImage == null || !realImage.isUsable()) {
            ToastUtil.showRes(R.string.please_choose_another_photo)
            finish()
            return
        }
        oriImage = realImage
        binding.displayView.setImageBitmap(oriImage)

        // The rect's sides are multiplied by the image size to get pixels for the option
        // thumbnails; a 1000×1500 image with a rect of 0.4 by 0.3 gives 400 by 450.
        HairCache.rect?.let { rect ->
            val width = (oriImage.width * rect.width()).toInt()
            val height = (oriImage.height * rect.height()).toInt()
            optionAdapter.computeContentRect(rect, width, height)
        }
    }

    private fun setupRecyclers() {
        binding.recyclerSecond.adapter = optionAdapter
        binding.recyclerSecond.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        // Item animators are switched off on both lists so that resubmitted lists do not animate
        // their cells.
        binding.recyclerSecond.itemAnimator = null

        binding.recyclerFirst.adapter = colorAdapter
        binding.recyclerFirst.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerFirst.itemAnimator = null
        binding.recyclerFirst.addItemDecoration(
            HorizontalDecoration(12.toRoundedInt(), 5.toRoundedInt(), 15.toRoundedInt())
        )

        // The pose readout from HairCache.param is shown only when Flags.INTEGER_DEFAULT equals
        // Flags.INTEGER_TRUE, and only if a param is cached.
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE) {
            binding.tvDebugInfo.visibility = View.VISIBLE
            HairCache.param?.let {
                binding.tvDebugInfo.text = "歪头：${it.roll()}" +
                        "\n侧脸：${it.yaw()}" +
                        "\n抬头：${it.pitch()}" +
                        "\n人脸占比：${it.faceRatio()}"
            }
        }
    }

    private fun observeLiveEvents() {
        // Each project id pushed through the shared save trigger makes the view model resume that
        // project.
        AiEvents.saveTrigger.observe(this) { prjId ->
            viewModel.resumePrj(prjId!!)
        }
    }

    private fun collectFlows() {
        launchAndRepeatInLifecycle {
            launch { viewModel.colorFlow.collect { colorAdapter.submitList(it) } }
            launch { viewModel.optionFlow.collect { optionAdapter.submitList(it) } }
            launch {
                // A null path yields a null bitmap, which puts the original photo back on screen;
                // non-null paths are decoded off the main thread before being shown.
                viewModel.maskFlow.collect {
                    showEffectImage(it?.let { path ->
                        withContext(Dispatchers.Default) { BitmapFactory.decodeFile(path) }
                    })
                }
            }
            launch { viewModel.pathFlow.collect { binding.llEraser.visibility = if (it) View.VISIBLE else View.GONE } }
        }

        // These two collectors use lifecycleScope directly, so they keep running while the
        // activity is stopped and end only when it is destroyed.
        lifecycleScope.launch {
            viewModel.prjEvents.collect { state ->
                when (state) {
                    HairFuncVM.PrjEvent.CompleteEvent -> binding.loadingView.visibility = View.GONE
                    HairFuncVM.PrjEvent.ClearPrjEvent -> {
                        binding.loadingView.visibility = View.VISIBLE
                        binding.loadingView.setMessageRes(R.string.loading)
                    }

                    is HairFuncVM.PrjEvent.PrjFailedEvent -> showResultDialog(state.aiPrj)
                    is HairFuncVM.PrjEvent.UpdateLoadingTipEvent -> showLoadingState(state.taskState)
                    // A retry closes the stop-drawing dialog if one is open.
                    HairFuncVM.PrjEvent.RetryEvent -> dismissDialog()
                    is HairFuncVM.PrjEvent.ShowCancelConfirmDialog -> showCancelDialog(state.cancelAction)
                }
            }
        }

        lifecycleScope.launch {
            viewModel.uiEvents.collect { e ->
                when (e) {
                    HairFuncVM.HairFuncUiEvent.ShowLoadingEvent -> AiCardDialog.show(this@HairFuncActivity)
                }
            }
        }
    }

    private fun setupClicks() {
        binding.ivBack.setDebouncedClickListener { onBackRequested() }

        // 下载按钮
        binding.ivExport.setDebouncedClickListener { checkWritePermissionThen { runExport() } }

        binding.tvSave.setDebouncedClickListener { goToResult() }

        binding.llEraser.setDebouncedClickListener { clickEraser() }

        // Cancelling from the loading view asks the view model to cancel its current task.
        binding.loadingView.setCancelAction { viewModel.cancelCurrentTask() }
        binding.iconThird.setOnTouchListener { view, event -> onImageTouch(view, event) }
        binding.layoutThird.setOnTouchListener { view, event -> onZoomTouch(view, event) }
    }

    private fun setupCopyId() {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) return
        binding.copyIdView.visibility = View.VISIBLE
        binding.copyIdView.setDebouncedClickListener {
            val prj = viewModel.getSelectedPrj() ?: return@setDebouncedClickListener
            ClipboardHelper.copyText(prj.taskId)
            ToastUtil.dismiss("复制成功," + prj.taskId)
        }
    }

    /**
     * Every touch on the third layout goes to the zoom handler, whose return value decides whether
     * the layout keeps receiving the gesture.
     */
    private fun onZoomTouch(v: View, event: MotionEvent): Boolean {
        return zoomHandler.onTouchEvent(event)
    }

    /**
     * Press-and-hold comparison: pressing shows the original, lifting shows the effect again, or
     * the original if the effect is missing or unusable.
     */
    private fun onImageTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                binding.displayView.setImageBitmap(oriImage)
            }

            MotionEvent.ACTION_UP -> {
                // 抬起手指后恢复效果图
                val img = effectImage
                binding.displayView.setImageBitmap(
                    if (img.isUsable()) img else oriImage
                )
            }
        }
        // Returning true on every event, ACTION_DOWN included, is what keeps the matching
        // ACTION_UP arriving at this listener.
        return true
    }

    /**
     * Confirming starts the project task; the other button commits the project as it is.
     */
    private fun showResultDialog(prj: AiHairPrj) {
        ConfirmDialog(
            this, "", getString(R.string.ai_get_and_pay)
        ) { isYes -> handleSaveChoice(prj, isYes) }
            .setConfirmText(getString(R.string.ai_pay_get))
            .setCancelText(getString(R.string.cancel)).show()
    }

    private fun handleSaveChoice(prj: AiHairPrj, isYes: Boolean) {
        if (isYes) {
            viewModel.startPrjTask(prj)
        } else {
            viewModel.commitPrj(prj)
        }
    }

    private fun onOptionClicked(option: HairOptionItem) {
        viewModel.selectOption(this@HairFuncActivity, option)
    }

    /**
     * The action runs only on the negative choice, whose button carries the continue_ text, while
     * the positive button is labelled with the cancel string. The dialog is kept in a field so a
     * RetryEvent can dismiss it.
     */
    private fun showCancelDialog(action: () -> Unit) {
        dialog = ConfirmDialog(
            this@HairFuncActivity,
            getString(R.string.ai_confirm_stop),
            getString(R.string.ai_stop_draw_guide)
        ) { isYes ->
            if (!isYes) action()
        }.apply {
            setConfirmText(getString(R.string.cancel))
            setCancelText(getString(R.string.continue_))
        }.also { it.show() }
    }



    /**
     * The previous effect bitmap is recycled before it is replaced, so no other holder may still
     * be drawing it; callers that need to keep an effect must take a copy, as export and the
     * result path do.
     */
    private fun showEffectImage(newEffect: Bitmap?) {
        effectImage.recycleBitmap()
        effectImage = newEffect
        if (newEffect != null) {
            binding.displayView.setImageBitmap(newEffect)
        } else {
            binding.displayView.setImageBitmap(oriImage)
        }
    }

    /**
     * Maps the task state to the overlay message: 0 to 3 show loading, 4 queue wait, 5 processing,
     * 6 to 9 saving, 10 export, and any other value except 30 shows generating; 30 returns early
     * and leaves the current message in place.
     */
    private fun showLoadingState(value: Int) {
        val message = when (value) {
            0, 1, 2, 3 -> {
                getString(R.string.loading)
            }

            4 -> getString(R.string.queue_wait)

            5 -> getString(R.string.processing)

            6, 7, 8, 9 -> {
                getString(R.string.saveing)
            }

            10 -> getString(R.string.ai_export)
            30 -> {
                return
            }

            else -> getString(R.string.generating)
        }
        binding.loadingView.setMessage(message)
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Decodes the selected project's two files off the main thread into HairCache, then opens the
     * mask editor with request code 1001, which onActivityResult matches; either path may be null,
     * leaving that cache slot null.
     */
    private fun clickEraser() {
        lifecycleScope.launch {
            val loading = LottieLoadingOverlay(this@HairFuncActivity).apply { show() }
            HairCache.maskBitmap = withContext(Dispatchers.IO) {
                viewModel.getSelectedImgPath()?.let { BitmapFactory.decodeFile(it) }
            }
            HairCache.thumbBitmap = withContext(Dispatchers.IO) {
                viewModel.getSelectedMaskPath()?.let { BitmapFactory.decodeFile(it) }
            }

            AiHairMaskActivity.startForResult(this@HairFuncActivity, 1001)
            loading.hide()
        }
    }

    /**
     * Exports a copy of whatever is on screen, so the copy can be recycled once it is written
     * without touching the displayed bitmap. The file name is fixed, so each export overwrites the
     * previous temporary file before it is copied to the gallery.
     */
    private fun runExport() {
        lifecycleScope.launch {
            val loading = LottieLoadingOverlay(this@HairFuncActivity).apply { show() }
            val bitmap = loadExportBitmap()
            // A null copy ends the export with a toast, and the overlay must be hidden on this
            // path as well.
            if (bitmap == null) {
                ToastUtil.showRes(R.string.please_choose_another_photo)
                loading.hide()
                return@launch
            }

            withContext(Dispatchers.IO) {
                val filePath = DirectoryManager.getChildFile("ai_tmp.jpg").absolutePath
                BitmapUtil.saveBitmapToFile(bitmap, filePath)
                bitmap.recycleBitmap()
                BitmapUtil.copyImageToGallery(filePath)
            }

            ToastUtil.showRes(R.string.tips_saved_to_album)
            loading.hide()
        }
    }

    /**
     * Prefers a usable effect image and falls back to the original photo, always returning a copy.
     */
    private suspend fun loadExportBitmap(): Bitmap? = withContext(Dispatchers.Default) {
        val effect = effectImage
        if (effect.isUsable()) {
            return@withContext BitmapUtil.copyBitmap(effect)
        }
        return@withContext BitmapUtil.copyBitmap(oriImage)
    }

    /**
     * The result screen reads its bitmap from HairCache.maskBitmap, so a copy of the effect, or of
     * the original when there is no usable effect, is stored there before it starts.
     */
    private fun goToResult() {
        if (effectImage.isUsable()) {
            HairCache.maskBitmap = BitmapUtil.copyBitmap(effectImage)
        } else {
            HairCache.maskBitmap = BitmapUtil.copyBitmap(oriImage)
        }
        AiHairResActivity.start(this)
    }

    /**
     * Back is ignored while the loading view is visible, so a running task cannot be left by the
     * system back button.
     */
    override fun onBackPressed() {
        val isHandingState = binding.loadingView.visibility == View.VISIBLE
        if (isHandingState) return
        onBackRequested()
    }

    /**
     * If the view model still holds projects, leaving needs confirmation; otherwise the screen
     * closes at once.
     */
    private fun onBackRequested() {
        if (viewModel.hasPrjs()) {
            ConfirmDialog(this,
                getString(R.string.task_in_progress),
                getString(R.string.task_in_progress_back_tips)
            ) { isYes -> finishIfSaved(isYes) }.show()
        } else {
            finish()
        }
    }

    /**
     * Declining keeps the user here. Confirming resets the shared edit history, tracker and page
     * name, then clears the project on a worker thread while the activity finishes.
     */
    private fun finishIfSaved(isYes: Boolean) {
        if (isYes) {
            EditHistory.getInstance().reset()
            FeatureTracker.getInstance().reset()
            QuickMagicManager.getInstance().clearPageName()
            ThreadUtil.runOnWorker { resetEditorState() }
            finish()
        }
    }

    private fun resetEditorState() {
        ProjectManager.getInstance().setEditActivityLast(false)
        ProjectManager.getInstance().clearProject()
    }

    private fun checkWritePermissionThen(action: () -> Unit) {
        requestConfirmedStoragePermission { action() }
    }

    /**
     * Only a successful return from the mask editor (request 1001) is handled: the two bitmaps
     * that screen left in HairCache are passed to the view model behind a loading overlay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    lifecycleScope.launch {
                        val loading = LottieLoadingOverlay(this@HairFuncActivity).apply { show() }
                        viewModel.saveMaskBitmap(HairCache.thumbBitmap)
                        viewModel.saveResultBitmap(HairCache.maskBitmap)
                        loading.hide()
                    }
                }
            }
        }
    }

    /**
     * Clearing HairCache here drops every bitmap shared with the other hair screens, so they must
     * not rely on it after this activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        HairCache.clear()
    }
}
