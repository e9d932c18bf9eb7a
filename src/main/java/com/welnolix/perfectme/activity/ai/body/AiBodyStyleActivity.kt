/*
 * Runs the screen where the user picks a body style for a photo, previews a rendered mask over it
 * and starts generation. The photo goes into AiBodyBitmapStore before launch; the source flow
 * feeds RenderManager and the style image, while the result flow feeds the mask view and the view
 * model's validity flag. View model flows drive the style list, the selection, the confirm button
 * text and whether generating is allowed, and its events open dialogs or the processing screen.
 * Each preview is rendered on Dispatchers.Default behind a loading dialog, and the rendered bitmap
 * is written back to the store, which closes the loop by updating the mask view.
 */
package com.welnolix.perfectme.activity.ai.body

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.core.text.buildSpannedString
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.AgreementActivity
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.body.ui.AiBodyStyleAdapter
import com.welnolix.perfectme.ai.body.vm.AiBodyEvent
import com.welnolix.perfectme.ai.body.vm.AiBodyStyleVM
import com.welnolix.perfectme.databinding.ActivityAiBodyStyleBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.dialog.aitoon.AiBodyMaskDialog
import com.welnolix.perfectme.ktutil.flow.clickableFlow
import com.welnolix.perfectme.ktutil.flow.collectWithLifecycle
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.CenterLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.facemask.RenderManager
import app.util6.ModelPaths
import app.util6.PreferenceStore
import app.util6.RecyclerViewUtils

class AiBodyStyleActivity : BasicsActivity(), AiCardProvider {
    companion object {
        /**
         * The bitmap is stored before the intent is sent, so the store already holds it when the
         * activity starts collecting sourceFlow; CLEAR_TOP with SINGLE_TOP reuses an instance
         * already in the task instead of stacking another.
         */
        fun start(context: Context, bitmap: Bitmap) {
            AiBodyBitmapStore.updateSourceBitmap(bitmap)
            val intent = Intent(context, AiBodyStyleActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityAiBodyStyleBinding

    private val viewModel: AiBodyStyleVM by viewModels()

    /**
     * Created on first use by the sourceFlow collector, which sets its bitmap; every later preview
     * render reuses that bitmap.
     */
    private val maskHelper by lazy {
        RenderManager()
    }

    private val adapter by lazy {
        AiBodyStyleAdapter(this) {
            onStyleSelected(it)
        }
    }

    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Fixed prompt key returned to AiCardProvider callers such as the AiCardDialog shown on
     * EventDismiss.
     */
    override fun getPrompt(): String = "ai_body"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyStyleBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The EnterEditManager singleton's observer is attached so it follows this activity's
        // lifecycle.
        val observer = EnterEditManager.getInstance().lifecycleObserver
        lifecycle.addObserver(observer)
        AiBodyStats.onStyleSelectEnter()
        setupViews()
    }

    private fun setupViews() {
        binding.closeButton.setOnClickListener {
            finish()
        }
        binding.styleList.layoutManager = CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.styleList.adapter = adapter
        binding.styleList.addItemDecoration(HorizontalDecoration(10.toRoundedInt(), 20.toRoundedInt(), 20.toRoundedInt()))
        // With no item animator, selection changes rebind rows without change animations.
        binding.styleList.itemAnimator = null
        binding.topCard.gaListener = {
            onStyleGaClick()
        }
        RecyclerViewUtils.setRoundedOutline(binding.styleImage, 12.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.mask, 12.toRoundedInt())
        // Uniform autosize picks the largest preset size from this array that fits the hint text.
        val sizes = resources.getIntArray(R.array.label_size)
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
            binding.hintTxt,
            sizes,
            TypedValue.COMPLEX_UNIT_SP
        )
        binding.statusText.let { status ->
            status.text = buildSpannedString {
                val text = getString(R.string.processed_in_device_privacy)
                val privacy = getString(R.string.privacy)
                // The link is placed by finding the localized word inside the localized sentence;
                // if a translation lacks it, index is -1 and the text shows with no link.
                val index = text.indexOf(privacy)
                append(text)
                if (index >= 0) {
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            AgreementActivity.start(this@AiBodyStyleActivity)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Setting the colour after super keeps the rest of the default link
                            // styling and only recolours the span.
                            ds.color = 0xFFFF5571.toInt()
                        }
                    }, index, index + privacy.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        binding.statusText.movementMethod = LinkMovementMethod.getInstance()

        // Visibility is recomputed on every start, so returning from the mask editor reflects the
        // current ModelPaths state; INVISIBLE keeps the hint's layout space while GONE frees the
        // button's.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                binding.editMaskBtn.visibility = if (!ModelPaths.isActiveModelPath()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                binding.hintIcon.visibility = if (ModelPaths.isActiveModelPath()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                binding.hintTxt.visibility = if (ModelPaths.isActiveModelPath()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        })

        binding.editMaskBtn.clickableFlow {
            AiBodyStats.onStyleEditMaskShow()
            // Pending view model state is cleared before the mask editor opens.
            viewModel.clearPending()
            AiBodyMaskActivity.start(this, 0)
        }.collectWithLifecycle(this)

        binding.changePhotoBtn.clickableFlow {
            AiBodyStats.onStyleChangeImage()
            viewModel.exitEdit()
        }.collectWithLifecycle(this)

        binding.genBtn.clickableFlow {
            // The loading dialog is dismissed on both outcomes of the check; only a successful
            // check reaches confirmSelection.
            loadingDialog.showLoading()
            val success = AiBoardChecker.check(this, "talletor")
            if (!success) {
                loadingDialog.dismiss()
                return@clickableFlow
            }
            loadingDialog.dismiss()
            viewModel.confirmSelection()
        }.collectWithLifecycle(this)

        lifecycleScope.launch {
            repeatStateCollectors()
        }
        lifecycleScope.launch {
            // This collector is not gated on STARTED, so the render helper gets a new source even
            // while stopped; null emissions are skipped and the last bitmap stays set.
            AiBodyBitmapStore.sourceFlow.collect { source ->
                if (source != null) {
                    maskHelper.setBitmap(source)
                }
            }
        }
        lifecycleScope.launch {
            viewModel.previewFlow.collect { pair ->
                if (pair.first == null) return@collect
                binding.mask.visibility = View.INVISIBLE
                loadingDialog.showLoading()
                // Rendering runs off the main thread; the mask is hidden meanwhile so a stale
                // overlay is not shown over the new render.
                val result = withContext(Dispatchers.Default) {
                    maskHelper.render(pair.first?.maskDetector)
                }
                loadingDialog.dismiss()
                binding.mask.visibility = if (!ModelPaths.isActiveModelPath())
                    View.VISIBLE else View.INVISIBLE
                // Writing the result to the store triggers the resultFlow collector, which sets
                // the mask image and marks the view model valid.
                AiBodyBitmapStore.updateResultBitmap(result)
                showEditMaskTipIfNeeded()
            }
        }
        lifecycleScope.launch {
            // Events are collected for the whole lifecycle scope, not only while started, so
            // events sent while stopped are still handled.
            launch {
                viewModel.events.collect { event ->
                    handleUiEvent(event)
                }
            }
        }
        // The same loading dialog is shared with generation and preview, so any dismiss closes it
        // whichever caller showed it.
        viewModel.loadingLive.observe(this) { loading ->
            if (loading) {
                loadingDialog.showLoading()
            } else {
                loadingDialog.dismiss()
            }
        }
    }

    // Collectors that only run while the activity is at least started.
    private suspend fun repeatStateCollectors() {
        // Children are cancelled on stop and relaunched on each start, so every collector,
        // including the collectStyles call, runs again after returning to the screen.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                viewModel.collectStyles()
            }
            launch {
                viewModel.styleListFlow.collect {
                    adapter.styles = it
                }
            }
            launch {
                viewModel.selectedIndexFlow.collect {
                    adapter.selectIndex = it
                    // The adapter gets the new index before scrolling so the highlighted row is
                    // the one brought into view.
                    binding.styleList.smoothScrollToPosition(it)
                }
            }
            launch {
                viewModel.styleFlow.collect {
                    // Text changes only when the style has a description; a null style or
                    // description leaves the previous text, and autosize is reapplied to fit the
                    // new text.
                    it?.desc?.localize()?.let { desc ->
                        binding.confirmButton.text = desc
                        val sizes = resources.getIntArray(R.array.label_size)
                        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
                            binding.confirmButton,
                            sizes,
                            TypedValue.COMPLEX_UNIT_SP
                        )
                    }
                }
            }
            launch {
                AiBodyBitmapStore.sourceFlow.collect {
                    if (it != null) {
                        binding.styleImage.setImageBitmap(it)
                    }
                }
            }
            launch {
                AiBodyBitmapStore.resultFlow.collect {
                    // A null result marks the view model invalid and clears the mask image.
                    viewModel.setValid(it != null)
                    binding.mask.setImageBitmap(it)
                }
            }
            launch {
                viewModel.availableStylesFlow.collect {
                    binding.genBtn.isEnabled = it
                }
            }
        }
    }
    
    /**
     * EventIdle needs no UI work; the other three events each open a dialog or the processing
     * screen.
     */
    private fun handleUiEvent(event: AiBodyEvent) {
        when (event) {
            AiBodyEvent.EventDismiss -> {
                AiCardDialog.show(this)
            }
            AiBodyEvent.EventIdle -> {}
            is AiBodyEvent.ToProcessAcEvent -> {
                AiBodyProcessActivity.start(this, event.id)
            }
            is AiBodyEvent.ShowChangeDialog -> {
                ConfirmDialog(
                    this,
                    getString(R.string.attention),
                    getString(R.string.ai_body_edit_mask_change_tip),
                ) {
                    // The dialog's callback passes true for OK and false for cancel.
                    onConfirmResponse(event, it)
                }.also {
                    it.setConfirmText(getString(R.string.ok))
                    it.setCancelText(getString(R.string.cancel))
                }.show()
            }
        }
    }

    private fun onConfirmResponse(event: AiBodyEvent.ShowChangeDialog, confirmed: Boolean) {
        // Cancelling leaves the current selection unchanged; only a confirmed change selects the
        // event's style id.
        if (confirmed) {
            viewModel.selectStyle(event.id)
        }
    }

    private fun onStyleGaClick() {
        // Nothing is recorded when no style is currently selected.
        viewModel.styleFlow.value?.id?.let {
            AiBodyStats.onStylePurchaseClick(it)
        }
    }

    private fun onStyleSelected(id: String) {
        // The click is recorded before the selection is handed to the view model.
        AiBodyStats.onStyleClick(id)
        viewModel.setSelectedId(id)
    }

    private fun showEditMaskTipIfNeeded() {
        // The tip is not shown when the active model path is in use, matching the hidden edit-mask
        // button.
        if (ModelPaths.isActiveModelPath()) return
        val dialogKey = "ai_func_body_edit_mask_dialog"
        val shown = PreferenceStore.getPrefs().getBoolean(dialogKey, false)
        if (!shown) {
            AiBodyMaskDialog(this).show()
            // The flag is saved right after showing, so the tip appears once until preferences are
            // cleared; apply writes asynchronously.
            PreferenceStore.getEditor().putBoolean(dialogKey, true).apply()
        }
    }
}
