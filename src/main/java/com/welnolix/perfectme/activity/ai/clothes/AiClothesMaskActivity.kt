/*
 * Lets the user paint or erase a clothing mask over a cached photo. The activity reads the source
 * photo, an optional earlier mask and, in mode 1, an earlier result from AiClothesBitmapCache, and
 * hands them to the mask editor view. Mask edits and slider moves flow into AiClothesMaskEditVM.
 * Its events and tool state are observed back to switch preview, enable the confirm label, and set
 * brush mode and size. onCreate sets up the views first, then the listeners, then the observers.
 */
package com.welnolix.perfectme.activity.ai.clothes

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.ai.clothes.vm.AiClothesMaskEditVM
import com.welnolix.perfectme.ai.clothes.vm.AiClothesMaskState
import com.welnolix.perfectme.ai.clothes.vm.MaskEvent
import com.welnolix.perfectme.databinding.ActivityAiBodyMaskBinding
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.BasicsActivity
import app.util6.ToastUtil

class AiClothesMaskActivity : BasicsActivity() {

    companion object {

        private const val EDIT_MODE = "edit_mode"

        /**
         * editMode 0 edits the mask alone and 1 also loads the cached result; initMaskView sets up
         * no editor for any other value.
         */
        fun start(context: Context, editMode: Int) {
            val intent = Intent(context, AiClothesMaskActivity::class.java)
            intent.putExtra(EDIT_MODE, editMode)
            context.startActivity(intent)
        }
    }

    private val binding by lazy { ActivityAiBodyMaskBinding.inflate(layoutInflater) }
    private val viewModel: AiClothesMaskEditVM by viewModels()
    /**
     * Read lazily from the launching intent, defaulting to 0 when the extra is absent.
     */
    private val editMode: Int by lazy { intent.getIntExtra(EDIT_MODE, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        setupViews()
        setupListeners()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the editor view once the activity is destroyed.
        binding.maskEditView.release()
    }

    private fun initMaskView() {
        val origin = AiClothesBitmapCache.mainBitmap
        if (origin == null) {
            ToastUtil.showRes(R.string.bodyai_photo_empty)
            finish()
            return
        }

        val cuttingBitmap = AiClothesBitmapCache.maskBitmap
        val mask = if (cuttingBitmap == null) {
            // empty mask scaled to a width of 480 with the origin's aspect ratio
            val targetWidth = 480
            // For example, a 1080x1920 origin gives 1920*480/1080 = 853.33, truncated to 853.
            val targetHeight = (origin.height * targetWidth * 1.0f / origin.width).toInt()
            Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        } else {
            // An existing mask is tinted with a fixed ARGB color before editing.
            BitmapUtil.applyColorMask(cuttingBitmap, 0xFFFF5571.toInt())
        }

        when (editMode) {
            0 -> {
                binding.maskEditView.setupEditor(0, origin, mask, null)
            }

            // mode 1 also needs the previous result
            1 -> {
                // The editor gets an immutable ARGB_8888 copy rather than the cached bitmap
                // itself.
                val resultBitmap = AiClothesBitmapCache.resultBitmap?.copy(Bitmap.Config.ARGB_8888, false)
                if (resultBitmap == null) {
                    ToastUtil.showRes(R.string.bodyai_photo_empty)
                    finish()
                    return
                }
                binding.maskEditView.setupEditor(1, origin, mask, resultBitmap)
            }
        }
    }

    private fun setupViews() {
        initMaskView()

        // Every mask change from the editor is pushed to the view model.
        binding.maskEditView.onMaskUpdated = {
            viewModel.setMask(it)
        }

        binding.opacitySeekBar.setSeekBarListener(object : BidirectionalSeekBar.SeekBarListener {
            override fun onTouchStart(seekBar: BidirectionalSeekBar) {
                // The flag is cleared at touch start and set again on each user change and at
                // touch end.
                binding.maskEditView.adjustPaint = false
            }

            override fun onTouchEnd(seekBar: BidirectionalSeekBar) {
                binding.maskEditView.adjustPaint = true
            }

            override fun onProgressChanged(seekBar: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is normalised to 0..1, so progress 50 on a max of 100 gives a
                    // weight of 0.5.
                    viewModel.setWeight(progress * 1f / seekBar.max)
                    binding.maskEditView.adjustPaint = true
                }
            }

        })
    }

    private fun setupListeners() {
        // These two images act as the add and erase tools: applyToolState selects backImage when
        // state.enabled is true and closeImage otherwise.
        binding.backImage.setOnClickListener { viewModel.startLoading() }
        binding.closeImage.setOnClickListener { viewModel.stopLoading() }
        binding.maskLabel.setOnClickListener { viewModel.saveMask(it) }
        // Progress shows while the icon is held and hides on release or cancel. Returning true
        // consumes the gesture so the view keeps receiving its later events.
        binding.maskIcon.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    viewModel.showProgress()
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    viewModel.hideProgress()
                }
            }
            true
        }
        binding.opacitySeekBar.setProgress(50)
    }

    private fun observeViewModel() {
        viewModel.events.observe(this) {
            when (it) {
                is MaskEvent.ShowOrigin -> setPreviewMode(it.show)
                is MaskEvent.AvailableMask -> setConfirmEnabled(it.available)
                MaskEvent.Reset -> closeEditor()
            }
        }
        viewModel.state.observe(this) { applyToolState(it) }
        // The launch mode is passed to the view model only after both observers are registered.
        viewModel.setMode(editMode)
    }

    private fun applyToolState(state: AiClothesMaskState) {
        // The enabled flag picks adding over erasing, and opacity drives the brush size weight.
        binding.maskEditView.setUseAdd(state.enabled)
        binding.maskEditView.setSizeWeight(state.opacity)
        setAddSelected(state.enabled)
        setEraseSelected(!state.enabled)
    }


    private fun setAddSelected(select: Boolean) {
        binding.backImage.isSelected = select
    }

    private fun setEraseSelected(select: Boolean) {
        binding.closeImage.isSelected = select
    }

    private fun setPreviewMode(show: Boolean) {
        // mode 2 shows the preview, otherwise the editor returns to its edit mode
        binding.maskEditView.setMode(if (show) 2 else editMode)
    }

    private fun setConfirmEnabled(available: Boolean) {
        binding.maskLabel.isEnabled = available
    }

    /**
     * A Reset event simply ends the activity.
     */
    private fun closeEditor() = finish()
}
