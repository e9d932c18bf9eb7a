/*
 * Edits the result of one AI clothes task, found by the id passed to start. After the task is
 * handed to the view model, the photo, the saved mask and the AI result are loaded into the
 * texture view, which blends them. Each slider writes a 0..1 value to the view model.
 * editParamsFlow carries those values back to the texture view, and ParamsChanged events move the
 * sliders. The title text opens the mask screen in mode 1, and a mask saved there comes back
 * through AiClothesBitmapCache.wrapperFlow. Done captures the blend, saves it through the view
 * model and opens the result screen.
 */
package com.welnolix.perfectme.activity.ai.clothes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.ai.clothes.vm.AiClothesEditResEvent
import com.welnolix.perfectme.ai.clothes.vm.AiClothesEditResVM
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.databinding.ActivityAiBodyEditResBinding
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.loadBitmap
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.BasicsActivity
import app.util6.BitmapWrapper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * Result editor of the AI clothes flow, the clothes twin of AiBodyEditResActivity (same layout):
 * the result blended over the photo by the task's mask, with the three sliders; done saves the
 * blend as the task's edit result and opens AiClothesResActivity.
 */
class AiClothesEditResActivity : BasicsActivity() {
    private lateinit var binding: ActivityAiBodyEditResBinding

    private val viewModel by viewModels<AiClothesEditResVM>()

    /**
     * TASK_ID is the extra key under which start passes the task id and onCreate reads it back.
     */
    companion object launcher {
        private const val TASK_ID = "AiClothes_Task_Id"

        fun start(context: Context, taskId: Long) {
            context.startActivity(Intent(context, AiClothesEditResActivity::class.java).putExtra(TASK_ID, taskId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyEditResBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        binding.touchView.baseSurface = binding.textureView
        // When the extra is absent it reads as -1, and a null task closes the screen with a toast
        // before any coroutine starts.
        val task = ClothesAiManager.findTaskById(intent.getLongExtra(TASK_ID, -1L))
        if (task == null) {
            ToastUtil.showRes(R.string.ai_face_edit_res_error)
            finish()
            return
        }
        ClothesAiManager.hideDot(task.id)
        // The order matters: setupListeners and loadImages run only after submitTask returns, so
        // the title and done handlers read a task already held by the view model.
        lifecycleScope.launch {
            viewModel.submitTask(task)
            setupListeners()
            loadImages(task)
            // The mask collector and observeFlows each run in their own child coroutine, because
            // both suspend for as long as the scope lives and would block whatever follows them.
            launch {
                // A mask saved on the mask screen (edit mode 1) is stored on the task and shown.
                AiClothesBitmapCache.wrapperFlow.collect { wrapper ->
                    val current = viewModel.task ?: return@collect
                    // A null wrapper is skipped, so the mask already shown stays until a real one
                    // arrives.
                    wrapper ?: return@collect
                    ClothesAiManager.releaseMask(current, wrapper)
                    binding.textureView.mask = wrapper
                }
            }
            launch { observeFlows() }
        }
    }

    /**
     * Without a readable photo the method stops after a toast and the view gets nothing. The mask
     * is set only when usable, and the result image is loaded last so one update covers all three.
     */
    private suspend fun loadImages(task: AiClothesPrj) {
        val src = loadBitmap(task.srcPath) ?: run {
            ToastUtil.showRes(R.string.ai_face_edit_res_error)
            return
        }
        binding.textureView.origin = src
        val mask = loadBitmap(task.maskPath)
        if (mask.isUsable()) {
            binding.textureView.mask = BitmapWrapper.wrap(mask)
        }
        binding.textureView.src = loadBitmap(task.resultInfo.imgPath)
        binding.textureView.postFaceUpdate()
    }

    private suspend fun observeFlows() {
        // The collectors are cancelled when the screen stops and restarted when it starts again.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                viewModel.requestFlow.collect { ev ->
                    when (ev) {
                        is AiClothesEditResEvent.ParamsChanged -> applyParamUpdate(ev.params)
                    }
                }
            }
            // mapLatest cancels the handling of an older value when a newer one arrives. A null
            // value leaves the view as it is.
            viewModel.editParamsFlow.mapLatest {
                if (it != null) applyRenderParams(it)
            }.launchIn(this)
        }
    }

    private fun setupListeners() {
        binding.topImage.setOnClickListener { finish() }
        // Holding shows the original photo; releasing shows the edited result.
        binding.leftImage.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> binding.textureView.showOrigin = true
                MotionEvent.ACTION_UP -> binding.textureView.showOrigin = false
            }
            // Returning true keeps the rest of the gesture coming to this listener, so the
            // matching UP is seen.
            true
        }
        binding.titleText.setOnClickListener {
            lifecycleScope.launch {
                val task = viewModel.task ?: return@launch
                // The current blend is cached for the mask screen before it opens. If either the
                // photo or the mask fails to load, the tap does nothing.
                AiClothesBitmapCache.resultBitmap = binding.textureView.captureBitmap(false)
                val src = loadBitmap(task.srcPath)
                val mask = loadBitmap(task.maskPath)
                if (src.isUsable() && mask.isUsable()) {
                    AiClothesBitmapCache.updateMainBitmap(src)
                    AiClothesBitmapCache.updateMaskBitmap(mask)
                    AiClothesMaskActivity.start(this@AiClothesEditResActivity, 1)
                }
            }
        }
        binding.previewImage.setOnClickListener { submitResult() }
        binding.bodySeekBar.setSeekBarListener(SeekListener { viewModel.setIntensity(it) })
        binding.sizeSeekBar.setSeekBarListener(SeekListener { viewModel.setSkinColor(it) })
        binding.strengthSeekBar.setSeekBarListener(SeekListener { viewModel.setTexture(it) })
    }

    private fun submitResult() {
        lifecycleScope.launch {
            val bitmap = binding.textureView.captureBitmap()
            // An unusable capture is recycled and nothing is saved, so the screen stays open.
            if (!bitmap.isUsable()) {
                BitmapUtil.recycleBitmap(bitmap)
                return@launch
            }
            // The !! relies on the isUsable check above having passed. A null task id means the
            // save failed, which shows a toast and keeps the screen open.
            val taskId = viewModel.saveEditResult(bitmap!!)
            if (taskId != null) {
                AiClothesResActivity.start(this@AiClothesEditResActivity, taskId)
                finish()
            } else {
                ToastUtil.showRes(R.string.ai_face_edit_res_error)
            }
        }
    }

    private fun applyRenderParams(params: AiBodyEditParams) {
        binding.textureView.intensity = params.intensity
        binding.textureView.skinColor = params.skinColor
        binding.textureView.textureIntensity = params.texture
        binding.textureView.postFaceUpdate()
    }

    private fun applyParamUpdate(params: AiBodyEditParams) {
        // Each 0..1 value becomes a whole slider step by truncation, so 0.35 sets 35 and 0.999
        // sets 99. The pairing matches setupListeners: strength goes to texture, body to
        // intensity, and size to skin colour.
        binding.strengthSeekBar.progress = (100 * params.texture).toInt()
        binding.bodySeekBar.progress = (100 * params.intensity).toInt()
        binding.sizeSeekBar.progress = (100 * params.skinColor).toInt()
        binding.textureView.postFaceUpdate()
    }

    /** A slider's progress as a 0..1 value; the task is saved when a drag ends. */
    private inner class SeekListener(val set: (Float) -> Unit) : BidirectionalSeekBar.SeekBarListener {
        override fun onTouchStart(seekBar: BidirectionalSeekBar?) {}

        override fun onTouchEnd(seekBar: BidirectionalSeekBar?) {
            viewModel.cancelTask()
        }

        override fun onProgressChanged(seekBar: BidirectionalSeekBar?, progress: Int, fromUser: Boolean) {
            set(progress / 100f)
            binding.textureView.postFaceUpdate()
        }
    }
}
