package com.welnolix.perfectme.activity.ai.hair

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.hair.HairCache
import com.welnolix.perfectme.ai.hair.vm.AiHairMaskEditVM
import com.welnolix.perfectme.ai.hair.vm.AiHairMaskEvent
import com.welnolix.perfectme.databinding.ActivityAiHairMaskBinding
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.BasicsActivity

/**
 * Hair mask editor. The hair mask (HairCache.thumbBitmap) is painted or erased over the photo
 * (HairCache.bitmap) with the result (HairCache.maskBitmap) shown inside it. Saving puts the
 * edited mask and the result limited to it back into HairCache and returns RESULT_OK.
 */
class AiHairMaskActivity : BasicsActivity() {
    private val viewModel: AiHairMaskEditVM by viewModels()
    /**
     * Lazy, so setContentView and every later use share the one inflated binding.
     */
    private val binding by lazy { ActivityAiHairMaskBinding.inflate(layoutInflater) }
    /**
     * Guards release in onDestroy. It is set only once the edit view holds its images.
     */
    private var loaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val origin = HairCache.bitmap
        // A result not yet edited here has no saved mask (HairFuncVM.onPrjCompleted drops it): the
        // hair mask its task was made with (HairFuncVM.loadMaskBitmap's base) is the one to edit.
        val mask = HairCache.thumbBitmap ?: HairCache.getBitmapByType("person_hair")
        // Both the photo and a mask are needed. If either is missing, a toast shows and the screen
        // closes before any view is loaded.
        if (origin == null || mask == null) {
            ToastUtil.showRes(R.string.general_error_toast)
            finish()
            return
        }
        binding.hairMaskEditView.loadImages(origin, mask, HairCache.maskBitmap)
        loaded = true
        // Each change of the painted mask is handed to the view model.
        binding.hairMaskEditView.onMaskUpdated = { viewModel.setMask(it) }
        bindListeners()
        // State drives the brush mode and size and which of the two mode buttons shows as
        // selected.
        viewModel.state.observe(this) { state ->
            // Processing means erasing; otherwise the finger paints the mask.
            binding.hairMaskEditView.setUseAdd(!state.processing)
            binding.hairMaskEditView.setSizeWeight(state.weight)
            binding.imageView.isSelected = !state.processing
            binding.secondImageView.isSelected = state.processing
        }
        viewModel.events.observe(this) { event ->
            if (event is AiHairMaskEvent.ShowOrigin) {
                binding.hairMaskEditView.showOri = event.show
                binding.hairMaskEditView.invalidate()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindListeners() {
        binding.appCompatImageView.setOnClickListener { finish() }
        binding.imageView.setOnClickListener { viewModel.stopProcessing() }
        binding.secondImageView.setOnClickListener { viewModel.startProcessing() }
        binding.titleText.setOnClickListener { saveAndFinish() }
        // Holding the status label shows the photo without the mask.
        binding.statusText.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> viewModel.showOrigin()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewModel.hideOrigin()
            }
            true
        }
        binding.bidirectionalSeekBar.setSeekBarListener(object : BidirectionalSeekBar.SeekBarListener {
            // The view is in its paint-adjust state only between the start and the end of a slider
            // drag.
            override fun onTouchStart(seekBar: BidirectionalSeekBar) {
                binding.hairMaskEditView.setAdjustPaint(true)
            }

            override fun onProgressChanged(seekBar: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags set the weight, scaled by the bar's max. For example, 30 of 100
                // gives 0.3.
                if (fromUser) viewModel.setWeight(progress * 1.0f / seekBar.max)
            }

            override fun onTouchEnd(seekBar: BidirectionalSeekBar) {
                binding.hairMaskEditView.setAdjustPaint(false)
            }
        })
    }

    private fun saveAndFinish() {
        val view = binding.hairMaskEditView
        // HairCache is given what BitmapUtil.copyBitmap returns for the view's mask, not the
        // view's bitmap itself.
        val mask = view.getMaskBm()?.let { BitmapUtil.copyBitmap(it) }
        val result = view.composeMaskedBitmap()
        // Nothing is stored unless both bitmaps exist, and the screen stays open.
        if (mask == null || result == null) {
            ToastUtil.showRes(R.string.general_error_toast)
            return
        }
        HairCache.thumbBitmap = mask
        HairCache.maskBitmap = result
        // RESULT_OK is set only here. Leaving by the close button finishes with the default
        // cancelled result.
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing was loaded when the screen closed at once for lack of images.
        if (loaded) binding.hairMaskEditView.release()
    }

    companion object {
        fun startForResult(activity: Activity, requestCode: Int) {
            // The caller gets the outcome in onActivityResult under requestCode.
            activity.startActivityForResult(Intent(activity, AiHairMaskActivity::class.java), requestCode)
        }
    }
}
