/*
 * Runs the dark-circle retouch screen on top of the GL editing base activity, connecting a texture
 * view, a brush tool and DarkCirclesViewModel. onCreate sets the layout, runs the base setup and
 * then init, which creates the brush through the view model, wires the clicks and seek bars, and
 * subscribes to the view model's LiveData. User input flows into the view model. Its LiveData and
 * one-off DarkCirclesAction events flow back to update the panels, the seek bars, the texture view
 * and the brush. The brush is shared by the render-thread callback, the mode handlers and
 * onDestroy, so it must exist before any of them run.
 */
package com.welnolix.perfectme.activity.gledit

import analytics.events.EventLogger
import android.os.Bundle
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.beauty2.EditFeature
import app.beauty2.TutorialType
import app.brush.BrushTool
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.func.darkcircles.DarkCirclesAction
import com.welnolix.perfectme.activity.func.darkcircles.DarkCirclesViewModel
import com.welnolix.perfectme.databinding.ActivityGlDarkcirclesBinding
import com.welnolix.perfectme.helper.HistoryStack
import com.welnolix.perfectme.view.BidirectionalSeekBar
import app.util6.ToastUtil

/**
 * 去黑眼圈页面。
 * 使用 GL 渲染管线的人脸修饰功能页面。
 */
class GLDarkCirclesActivity : GLBasicsEditActivity() {

    /**
     * Inflated lazily on first access; onCreate's setContentView is the first use, so every later
     * view lookup goes through the same instance.
     */
    private val binding by lazy { ActivityGlDarkcirclesBinding.inflate(layoutInflater) }
    private val viewModel: DarkCirclesViewModel by viewModels()
    /**
     * Assigned in setupTextureView during onCreate; the listeners, observers and onDestroy all
     * dereference it and depend on that having run.
     */
    private lateinit var maskOperator: BrushTool

    /**
     * 纹理视图回调时，在渲染线程上通知蒙版操作器刷新
     */
    private val onViewportReady = { x1: Int, y1: Int, x2: Float, y2: Float ->
        binding.textureView.postToRenderThread {
            // The four viewport arguments are ignored; every callback only posts a renderer start
            // onto the GL thread.
            maskOperator.startRenderer()
        }
    }

    /**
     * 强度滑杆监听器
     *
     * 拖动时按比例更新数值，松手时再次提交
     */
    private val strengthListener = object : BidirectionalSeekBar.SeekBarListener {
        // Converts progress to a 0..1 fraction, e.g. progress 30 of max 100 gives 0.3. The true
        // flag marks the release call, unlike the per-move updates.
        override fun onTouchEnd(view: BidirectionalSeekBar) {
            viewModel.setStrokeSize(1F * view.progress / view.max, true)
        }
        override fun onTouchStart(view: BidirectionalSeekBar) {}
        override fun onProgressChanged(view: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags are forwarded, so progress set by the observers below does not loop
            // back into the view model.
            if (fromUser) viewModel.setStrokeSize(1F * progress / view.max)
        }
    }

    /**
     * 范围滑杆监听器
     */
    private val areaListener = object : BidirectionalSeekBar.SeekBarListener {
        override fun onTouchEnd(view: BidirectionalSeekBar) {
            // Same fraction mapping as the strength bar, sent to previewEraserSize with true on
            // release.
            viewModel.previewEraserSize(1F * view.progress / view.max,true)
        }
        override fun onTouchStart(view: BidirectionalSeekBar) {}
        override fun onProgressChanged(view: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) viewModel.previewEraserSize(1F * progress / view.max)
        }
    }

    /**
     * 柔和度滑杆监听器
     */
    private val sizeListener = object : BidirectionalSeekBar.SeekBarListener {
        override fun onTouchEnd(view: BidirectionalSeekBar) {
            // Feeds setEraserSize from the softness bar. Release passes true, while drags pass the
            // plain fraction.
            viewModel.setEraserSize(1F * view.progress / view.max,true)
        }
        override fun onTouchStart(view: BidirectionalSeekBar) {}
        override fun onProgressChanged(view: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) viewModel.setEraserSize(1F * progress / view.max)
        }
    }

    override fun refreshUnlockState() {
        // Nothing to do
    }

    override fun onGlViewMissing() {
        setGlView(binding.textureView)
    }

    override fun prepareUpgrade() {
        setUnlockItems(
            ArrayList(
                listOf(EditFeature.DARK_CIRCLES.getName())
            )
        )
    }

    override fun clickDone() {
        // The unlock path is passed only when the view model reports edits, otherwise null. The
        // feature list, number and tutorial list are passed as given.
        checkProAccess(
            binding.textureView,
            if (viewModel.hasEditsNow()) "com.welnolix.perfectme.faceretouch" else null,
            ArrayList(
                setOf(EditFeature.DARK_CIRCLES.getName())
            ),
            69,
            listOf(
                TutorialType.DARK_CIRCLES.type
            )
        )
    }

    override fun onFirstFocus() {
        // Nothing to do
    }

    override fun getEnterLogs(): Array<String> {
        return arrayOf("图片_去黑眼圈")
    }

    override fun clickBack() {
        // Nothing to do
    }

    /**
     * The base undo and redo actions share the same handlers as the zoom icons.
     */
    override fun clickUndo() = onUndoClick()

    override fun clickRedo() = onResetClick()

    override fun onEditSaved() {
        viewModel.reportSaveDone()
    }

    override fun onTouchStart() {
        // Input on the texture view stays locked from touch start until the matching onTouchEnd.
        binding.textureView.setInputLocked(true)
    }

    override fun onTouchEnd() {
        binding.textureView.setInputLocked(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is attached before super.onCreate, so binding.root is already the content
        // view while the base class initialises.
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the brush created in init.
        maskOperator.releaseResources()
    }

    private fun init() {
        // The view model must be initialised before setupTextureView asks it for the renderer.
        viewModel.init(this, binding.root, binding.textureView)
        setupTextureView()
        setupClickListeners()
        observeViewModel()
        EventLogger.logEventPair("save_page", "darkcircle_clicktimes")
    }

    fun setupTextureView() {
        binding.textureView.let { view ->
            maskOperator = viewModel.createRenderer(view)
            // Registered after maskOperator is assigned, because the callback uses it.
            view.addViewportCallback(onViewportReady)
        }
    }

    private fun setupClickListeners() {
        binding.apply {
            titleText.setOnClickListener { onAutoModeClick() }
            valueText.setOnClickListener { onManualModeClick() }
            zoomOutIcon.setOnClickListener { onResetClick() }
            zoomInIcon.setOnClickListener { onUndoClick() }
            rightPanel.setOnClickListener { onEraseModeClick() }
            leftPanel.setOnClickListener { onRepairModeClick() }
            previewIcon.setOnClickListener { onMultiBodyClick() }
            strengthSeekBar.setSeekBarListener(strengthListener)
            radiusSeekBar.setSeekBarListener(areaListener)
            softnessSeekBar.setSeekBarListener(sizeListener)
            glOperateView.setBaseSurface(textureView)
        }
    }

    private fun observeViewModel() {
        viewModel.apply {
            // Every observer is tied to this activity's lifecycle, so updates stop after it is
            // destroyed.
            stepHistory.observe(this@GLDarkCirclesActivity, ::applyResultData)
            eraserPathSizeLive.observe(this@GLDarkCirclesActivity, ::updateStrengthVisibility)
            autoMode.observe(this@GLDarkCirclesActivity, ::applyAutoMode)
            currentFaceIndex.observe(this@GLDarkCirclesActivity, ::ignoreValue)
            eraserAlphaLive.observe(this@GLDarkCirclesActivity, ::updateSeekBarD)
            eraserSizeLiveData.observe(this@GLDarkCirclesActivity, ::updateSeekBarA)
            currentStroke.observe(this@GLDarkCirclesActivity, ::updateSeekBarC)
            faceInfoData.observe(this@GLDarkCirclesActivity) { binding.textureView.setFaceList(it) }
            canAutoDetect.observe(this@GLDarkCirclesActivity, ::updateMultiBodyVisibility)
            modeChange.observe(this@GLDarkCirclesActivity, ::updateModeSelection)
            canSave.observe(this@GLDarkCirclesActivity, ::updateFaceRetouchPackage)
            event.observe(this@GLDarkCirclesActivity, ::handleDisplayEvent)
        }
    }

    private fun applyResultData(v: HistoryStack<*>) {
        // Undo and redo buttons follow whether the history has earlier or later steps.
        setUndoEnabled(v.hasPrevious())
        setRedoEnabled(v.hasNext())
    }

    private fun updateStrengthVisibility(p: Int?) {
        // Visible unless p is exactly 0: null or 5 shows both views, 0 hides them.
        binding.controlBar.isVisible = p?.takeIf { it == 0 } == null
        binding.leftPanel.isVisible = p?.takeIf { it == 0 } == null
    }

    private fun applyAutoMode(status: Boolean) {
        updateAutoManualPanels(status)
    }

    private fun ignoreValue(p: Int?) {
        // No operation needed
    }

    private fun updateSeekBarD(v: Float) {
        // Maps a 0..1 value back to progress with truncation, e.g. 0.333 with max 100 gives 33.
        binding.softnessSeekBar.progress = (v * binding.softnessSeekBar.max).toInt()
    }

    private fun updateSeekBarA(v: Float) {
        binding.radiusSeekBar.progress = (v * binding.radiusSeekBar.max).toInt()
    }

    private fun updateSeekBarC(v: Float?) {
        // A null stroke value is treated as 0, which puts the bar at its start.
        binding.strengthSeekBar.progress = ((v ?: 0F) * binding.strengthSeekBar.max).toInt()
    }

    private fun updateMultiBodyVisibility(v: Boolean) {
        binding.previewIcon.isVisible = v
    }

    private fun updateModeSelection(v: Int?) {
        // Only 1 selects rightPanel and puts maskOperator in mode 2. Any other value, null
        // included, selects leftPanel and mode 1.
        val selected = v == 1
        binding.rightPanel.isSelected = selected
        binding.leftPanel.isSelected = !selected
        if (selected) {
            binding.presetIcon2.setImageResource(R.drawable.edit_beauty_board_btn_erase)
        } else {
            binding.presetIcon2.setImageResource(R.drawable.selector_edit_beauty_board_effect_mask)
        }
        maskOperator.setMode(if (selected) 2 else 1)
    }

    private fun updateFaceRetouchPackage(v: Boolean) {
        // Keeps the unlock path in step with the saveable state, using the same string that
        // clickDone passes.
        updateUnlockPath(if (v) "com.welnolix.perfectme.faceretouch" else null)
    }

    private fun handleDisplayEvent(event: DarkCirclesAction) {
        when (event) {
            is DarkCirclesAction.ProgressChange -> {
                val res = getString(R.string.edit_processing_face_to)
                // The event value is shown one higher, so value 0 is formatted as 1.
                val txt = String.format(res, event.value + 1)
                ToastUtil.showText(txt)
            }
            is DarkCirclesAction.StepChange -> {
                binding.textureView.updateFaceInfos(event.step.autoInfo, event.step.eraserAlpha)
            }
            is DarkCirclesAction.BitmapResult -> {
                binding.textureView.updateSourceBitmap(event.bitmap, false)
                // A new source bitmap invalidates the brush snapshot.
                maskOperator.resetSnapshot()
            }
            is DarkCirclesAction.MaskUpdate -> {
                binding.textureView.setMagnifierParams(event.maskValues)
                binding.textureView.setDrawMagnifier(event.radiusFlag)
            }
            is DarkCirclesAction.ErasePaths -> {
                // The strokes are applied first, so the snapshot rendered next reflects them. The
                // texture view then receives that snapshot with flag true, unlike the false used
                // for BitmapResult.
                maskOperator.setStrokes(event.eraserPaths)
                val canvas = maskOperator.snapshot()
                binding.textureView.updateSourceBitmap(canvas, true)
            }
            is DarkCirclesAction.FlagChange -> {
                maskOperator.setShowCursor(event.flag)
            }
        }
    }

    /**
     * 对自动和手动的控制面板样板进行切换
     */
    private fun updateAutoManualPanels(status: Boolean) {
        binding.bottomPanel.isVisible = status
        binding.sliderPanel.isVisible = !status
        binding.titleText.isSelected = status
        binding.valueText.isSelected = !status
        // Both edges of the underline are constrained to the selected title, so it sits under
        // whichever one is active.
        val layoutParams = binding.underlineView.layoutParams as ConstraintLayout.LayoutParams
        val target = if (status) binding.titleText else binding.valueText
        layoutParams.startToStart = target.id
        layoutParams.endToEnd = target.id
        binding.underlineView.layoutParams = layoutParams
        if (status) {
            // In auto mode touch operations are detached. Manual mode routes touches to the brush
            // instead.
            binding.glOperateView.setTouchOperate(null)
        } else {
            binding.glOperateView.setTouchOperate(maskOperator)
        }
    }

    private fun onAutoModeClick() {
        viewModel.selectAutoMode()
    }

    private fun onManualModeClick() {
        viewModel.selectManualMode()
    }

    private fun onResetClick() {
        viewModel.redo()
    }

    private fun onUndoClick() {
        viewModel.undo()
    }

    private fun onEraseModeClick() {
        viewModel.selectModeAuto()
        // Both mode buttons reset the brush snapshot right after changing the view model's mode.
        maskOperator.resetSnapshot()
    }

    private fun onRepairModeClick() {
        viewModel.selectModeEraser()
        maskOperator.resetSnapshot()
    }

    /**
     * 重置图片视图的变换，并通知 ViewModel
     */
    private fun onMultiBodyClick() {
        // The view transform is reset before the view model stops detection and refreshes.
        binding.textureView.resetTransform()
        viewModel.stopDetectAndRefresh()
    }
}
