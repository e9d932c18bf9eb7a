/*
 * Shows the edited result of an AI body task and lets the user tune it with three seek bars before
 * saving. onCreate looks up the task by id, and loadTask hands it to the view model, wires the
 * listeners and loads the bitmaps, then starts collecting flows. Seek bar moves push 0..1 values
 * into the view model and redraw; lifting a finger submits an edit task. The view model's editFlow
 * sends render params back to the texture view, and its eventFlow repositions the seek bars.
 * Saving captures the rendered bitmap and opens the result screen.
 */
package com.welnolix.perfectme.activity.ai.body

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.body.vm.AiBodyEditEvent
import com.welnolix.perfectme.ai.body.vm.AiBodyEditResVM
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.databinding.ActivityAiBodyEditResBinding
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.loadBitmap
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.BasicsActivity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import app.util6.BitmapWrapper
import app.util6.ToastUtil

class AiBodyEditResActivity : BasicsActivity() {
    private lateinit var binding: ActivityAiBodyEditResBinding

    private val viewModel by viewModels<AiBodyEditResVM>()

    companion object {
        // The extra key must match the one read in onCreate, where a missing extra falls back to
        // -1L.
        fun start(context: Context, taskId: Long) {
            val intent = Intent(context, AiBodyEditResActivity::class.java)
            intent.putExtra("AiBody_Task_Id", taskId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyEditResBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        binding.touchView.baseSurface = binding.textureView
        // If no task matches the id, including the -1L fallback, a toast is shown and the activity
        // closes before any stats or loading run.
        val task = AiBodyTaskManager.findTaskById(intent.getLongExtra("AiBody_Task_Id", -1L))
        if (task == null) {
            ToastUtil.showRes(R.string.ai_face_edit_res_error)
            finish()
            return
        }
        AiBodyStats.onStyleEditClick(task.styleName)
        AiBodyTaskManager.dismissDot(task.id)
        loadTask(task)
    }

    private fun loadTask(task: AiBodyPrj) {
        // setTask runs first so that currentTask is set before the mask collector and the title
        // click read it. The two collectors are launched only after loadImages returns, including
        // when it returns early on a failed source load.
        lifecycleScope.launch {
            viewModel.setTask(task)
            setupListeners(task)
            loadImages(task)

            launch {
                // This collector lives as long as lifecycleScope, not just while started. It skips
                // null wrappers and the case of no current task, and it prepares the mask before
                // assigning it to the view.
                AiBodyBitmapStore.wrapperFlow.collect { wrapper ->
                    val current = viewModel.currentTask ?: return@collect
                    wrapper ?: return@collect
                    AiBodyTaskManager.prepareMask(current, wrapper)
                    binding.textureView.mask = wrapper
                }
            }
            launch {
                observeFlows()
            }
        }
    }

    private suspend fun loadImages(task: AiBodyPrj) {
        // The return exits loadImages only, so a missing source leaves the view without an origin
        // image while loadTask still goes on.
        val src = loadBitmap(task.srcPath) ?: run {
            ToastUtil.showRes(R.string.ai_face_edit_res_error)
            return
        }
        binding.textureView.origin = src
        val dst = loadBitmap(task.resultInfo.imgPath)
        // A task with model info has no mask to load
        val mask = if (task.modelInfo == null) loadBitmap(task.maskPath) else null
        // The store only receives a mask that is usable, so a failed or absent mask load leaves
        // the stored wrapper unchanged.
        if (mask.isUsable()) {
            AiBodyBitmapStore.bitmapWrapper = BitmapWrapper.wrap(mask)
        }
        binding.textureView.src = dst
        binding.textureView.postFaceUpdate()
    }

    private suspend fun observeFlows() {
        // Both collections stop when the activity drops below STARTED and restart each time it is
        // started again.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                viewModel.eventFlow.collect { ev ->
                    when (ev) {
                        is AiBodyEditEvent.FilterParams -> applyParamUpdate(ev.params)
                    }
                }
            }
            // mapLatest cancels a render still in progress when newer params arrive, and null
            // params are ignored.
            viewModel.editFlow.mapLatest {
                if (it != null) {
                    applyRenderParams(it)
                }
            }.launchIn(this)
        }
    }

    private fun setupListeners(task: AiBodyPrj) {
        binding.topImage.setOnClickListener {
            finish()
        }
        // Holding the button shows the original image and releasing it shows the edit again.
        // Returning true consumes every touch event.
        binding.leftImage.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    binding.textureView.showOrigin = true
                }
                MotionEvent.ACTION_UP -> {
                    binding.textureView.showOrigin = false
                }
            }
            return@setOnTouchListener true
        }
        binding.titleText.setOnClickListener {
            // Captures the current render as the preview, then reloads the source and the mask
            // from disk. The mask screen opens only when both bitmaps are usable.
            lifecycleScope.launch {
                val task = viewModel.currentTask ?: return@launch
                val view = binding.textureView.captureBitmap(false)
                AiBodyBitmapStore.previewBitmap = view

                val src = loadBitmap(task.srcPath)
                val mask = loadBitmap(task.maskPath)
                if (src.isUsable() && mask.isUsable()) {
                    AiBodyBitmapStore.updateSourceBitmap(src)
                    AiBodyBitmapStore.updateResultBitmap(mask)
                    AiBodyMaskActivity.start(this@AiBodyEditResActivity, 1)
                }
            }
        }
        binding.previewImage.setOnClickListener {
            submitResult()
        }
        binding.bodySeekBar.setSeekBarListener(object : BaseSeekBarListener() {
            override fun onProgressChanged(
                seekBar: BidirectionalSeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress maps to a 0..1 scale, so 75 becomes 0.75. The other two seek bars use
                // the same mapping.
                viewModel.setIntensity(progress / 100f)
                binding.textureView.postFaceUpdate()
            }
        })
        binding.sizeSeekBar.setSeekBarListener(object : BaseSeekBarListener() {
            override fun onProgressChanged(
                seekBar: BidirectionalSeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                viewModel.setSkinColor(progress / 100f)
                binding.textureView.postFaceUpdate()
            }
        })
        binding.strengthSeekBar.setSeekBarListener(object : BaseSeekBarListener() {
            override fun onProgressChanged(
                seekBar: BidirectionalSeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                viewModel.setTexture(progress / 100f)
                binding.textureView.postFaceUpdate()
            }
        })

        // Tasks with model info have no adjustable mask, so the whole edit panel is hidden.
        if (task.modelInfo != null) {
            binding.editPanel.visibility = View.GONE
        }
    }


    private fun submitResult() {
        lifecycleScope.launch {
            val bitmap = binding.textureView.captureBitmap()
            // An unusable capture is recycled and saving stops without any message.
            if (!bitmap.isUsable()) {
                BitmapUtil.recycleBitmap(bitmap)
                return@launch
            }
            // A null id means the save failed, so the screen stays open and shows an error toast.
            val resultTaskId = viewModel.saveResult(bitmap!!)
            if (resultTaskId != null) {
                AiBodyResActivity.start(this@AiBodyEditResActivity, resultTaskId)
                finish()
            } else {
                ToastUtil.showRes(R.string.ai_face_edit_res_error)
            }
        }
    }

    private fun applyRenderParams(renderParams: AiBodyEditParams) {
        binding.textureView.intensity = renderParams.intensity
        binding.textureView.skinColor = renderParams.skinColor
        binding.textureView.textureIntensity = renderParams.texture
        binding.textureView.postFaceUpdate()
    }

    private fun applyParamUpdate(paramUpdate: AiBodyEditParams) {
        // This is the inverse of the listener mapping, and toInt truncates toward zero, so 0.457
        // becomes 45.
        binding.strengthSeekBar.progress = (100 * paramUpdate.texture).toInt()
        binding.bodySeekBar.progress = (100 * paramUpdate.intensity).toInt()
        binding.sizeSeekBar.progress = (100 * paramUpdate.skinColor).toInt()
        binding.textureView.postFaceUpdate()
    }

    private abstract inner class BaseSeekBarListener : BidirectionalSeekBar.SeekBarListener {
        override fun onTouchStart(seekBar: BidirectionalSeekBar?) {
        }

        /**
         * The edit task is submitted once, when the finger lifts, rather than on every progress
         * change during a drag.
         */
        override fun onTouchEnd(seekBar: BidirectionalSeekBar?) {
            viewModel.submitEditTask()
        }
    }
}
