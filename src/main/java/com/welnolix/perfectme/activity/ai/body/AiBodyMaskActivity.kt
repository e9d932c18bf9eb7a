/*
 * Runs a screen for editing a body mask over a source image held in AiBodyBitmapStore. On creation
 * it loads the source and a colored mask into the mask edit view, then wires the opacity seek bar
 * and the buttons. Last, it observes the view model. Brush edits from the view go to the view
 * model through setMask. The view model's state sets the view's add flag, its brush size and which
 * button is selected. Its events switch to the origin view, enable saving or close the screen.
 */
package com.welnolix.perfectme.activity.ai.body

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.ai.body.vm.AiBodyMaskEditVM
import com.welnolix.perfectme.ai.body.vm.AiBodyMaskState
import com.welnolix.perfectme.ai.body.vm.MaskViewState
import com.welnolix.perfectme.databinding.ActivityAiBodyMaskBinding
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.BasicsActivity
import app.util6.ToastUtil

class AiBodyMaskActivity : BasicsActivity() {
    private val viewModel: AiBodyMaskEditVM by viewModels()
    private val binding by lazy { inflateBinding(this) }
    /**
     * Read lazily from the "edit_mode" extra that start puts in, so the intent exists by the time
     * of first use; it defaults to 0.
     */
    private val editMode by lazy { readEditModeExtra(this) }

    private fun loadMaskImages() {
        val bitmapStore = AiBodyBitmapStore
        val originBitmap = bitmapStore.sourceBitmap
        // Without a source image nothing can be edited, so the screen shows an error toast and
        // closes before touching the view.
        if (originBitmap == null) {
            ToastUtil.showRes(R.string.general_error_toast)
            finish()
            return
        }

        val resultBitmap = bitmapStore.resultBitmap
        // With no stored result, the mask starts blank at 480 pixels wide, with a height that
        // keeps the source aspect: a 1080x1920 source gives 1920*480/1080 = 853.33, truncated to
        // 853.
        val coloredMask = if (resultBitmap != null) {
            // An existing result is tinted with a fixed color so it shows as an overlay.
            BitmapUtil.applyColorMask(resultBitmap, 0xFFFF5571.toInt())
        } else {
            Bitmap.createBitmap(480, (originBitmap.height * 480 * 1.0f / originBitmap.width).toInt(), Bitmap.Config.ARGB_8888)
        }

        // Mode 0 edits the mask alone, mode 1 also needs the preview bitmap.
        when (editMode) {
            0 -> binding.maskEditView.setupEditor(
                0,
                originBitmap,
                coloredMask,
                null
            )

            1 -> {
                val appliedBitmap = bitmapStore.previewBitmap
                // The preview is copied as an immutable ARGB_8888 bitmap. If no preview is stored,
                // the copy is null and the screen closes with an error. An edit mode other than 0
                // or 1 sets up no editor.
                val appliedMask = appliedBitmap?.copy(Bitmap.Config.ARGB_8888, false)
                if (appliedMask == null) {
                    ToastUtil.showRes(R.string.general_error_toast)
                    finish()
                    return
                }
                binding.maskEditView.setupEditor(
                    1,
                    originBitmap,
                    coloredMask,
                    appliedMask
                )
            }
        }
    }

    private fun initEditViews() {
        // Images are loaded before the update callback and seek bar listener are attached.
        loadMaskImages()
        binding.maskEditView.setOnMaskUpdated(::applyMask)
        binding.opacitySeekBar.setSeekBarListener(object : BidirectionalSeekBar.SeekBarListener {
            // Brush adjustment stays off while the bar is dragged and comes back on at release.
            override fun onTouchStart(bar: BidirectionalSeekBar) {
                binding.maskEditView.setAdjustPaint(false)
            }

            override fun onTouchEnd(bar: BidirectionalSeekBar) {
                binding.maskEditView.setAdjustPaint(true)
            }

            override fun onProgressChanged(
                seekBar: BidirectionalSeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                if (fromUser) {
                    // Progress is scaled to a 0..1 weight: with a max of 100, progress 50 gives
                    // 0.5.
                    viewModel.setWeight(progress * 1.0f / seekBar.max)
                    binding.maskEditView.setAdjustPaint(true)
                }
            }
        })
    }

    private fun observeViewModel() {
        viewModel.event.observe(this, ::handleUiEvent)
        viewModel.state.observe(this, ::applyEditState)
        // The mode is passed only after both observers are registered.
        viewModel.setMode(editMode)
    }

    private fun bindListeners() {
        binding.backImage.setOnClickListener(::onUndoClick)
        binding.closeImage.setOnClickListener(::onResetClick)
        binding.maskLabel.setOnClickListener(::onSaveClick)

        // Pressing the icon shows loading and lifting or cancelling hides it; every touch event is
        // consumed.
        binding.maskIcon.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> viewModel.showLoading()
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> viewModel.hideLoading()

                else -> return@setOnTouchListener true
            }
            true
        }
        // Set from code, so fromUser is false and the listener does not push this value to the
        // view model.
        binding.opacitySeekBar.progress = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initEditViews()
        bindListeners()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the edit view free its resources when the screen is destroyed.
        binding.maskEditView.release()
    }

    private fun onSaveClick(view: View) {
        viewModel.save(view)
    }

    private fun onResetClick(view: View) {
        viewModel.redo()
    }

    private fun onUndoClick(view: View) {
        viewModel.undo()
    }

    private fun applyMask(bitmap: Bitmap) {
        viewModel.setMask(bitmap)
    }

    private fun handleUiEvent(event: MaskViewState) {
        when (event) {
            is MaskViewState.ShowOrigin -> {
                setMaskMode(event.show)
            }

            is MaskViewState.AvailableMask -> {
                setSaveEnabled(event.available)
            }

            MaskViewState.HideOrigin -> {
                closeActivity()
            }
        }
    }

    private fun applyEditState(state: AiBodyMaskState) {
        // The enabled flag picks the back image as selected and the close image as its opposite,
        // so exactly one of them is selected.
        binding.maskEditView.setUseAdd(state.enabled)
        binding.maskEditView.setSizeWeight(state.strength)
        setUndoSelected(state.enabled)
        setResetSelected(!state.enabled)
    }

    private fun closeActivity() {
        finish()
    }

    private fun setUndoSelected(selected: Boolean) {
        binding.backImage.isSelected = selected
    }

    private fun setResetSelected(selected: Boolean) {
        binding.closeImage.isSelected = selected
    }

    private fun setMaskMode(showOrigin: Boolean) {
        // Showing the origin puts the view in mode 2; hiding it restores the mode the screen was
        // opened with.
        val mode = if (showOrigin) 2 else editMode
        binding.maskEditView.mode = mode
    }

    private fun setSaveEnabled(enabled: Boolean) {
        binding.maskLabel.isEnabled = enabled
    }

    companion object {
        private fun inflateBinding(activity: AiBodyMaskActivity): ActivityAiBodyMaskBinding {
            return ActivityAiBodyMaskBinding.inflate(activity.layoutInflater)
        }

        private fun readEditModeExtra(activity: AiBodyMaskActivity): Int {
            return activity.intent.getIntExtra("edit_mode", 0)
        }

        /**
         * Opens the editor with the given mode, which is read back as editMode.
         */
        fun start(context: Context, mode: Int) {
            val starter = Intent(context, AiBodyMaskActivity::class.java)
            starter.putExtra("edit_mode", mode)
            context.startActivity(starter)
        }
    }
}
