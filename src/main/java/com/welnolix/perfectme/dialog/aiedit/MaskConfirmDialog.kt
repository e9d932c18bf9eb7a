/*
 * Shows a body mask preview beside its source image and lets the user confirm it, edit it, or
 * close. The same activity-scoped ProCardVM count drives the confirm label and decides between
 * confirming and highlighting the top card. A result flow collected in the activity's lifecycle
 * scope keeps the preview current and turns confirmation on or off. Confirming needs both a
 * positive count and an enabled confirm view.
 */
package com.welnolix.perfectme.dialog.aiedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.facemask.Renderer
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.body.AiBodyMaskActivity
import com.welnolix.perfectme.ai.aifunc.vm.ProCardVM
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.databinding.DialogAiEditMaskConfirmBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog
import com.welnolix.perfectme.ktutil.dpToPxF
import kotlinx.coroutines.launch

class MaskConfirmDialog(context: Context, ltr: Boolean = true) :
    ScreenCompatDialog(context, ltr) {
    private val binding by lazy { inflateBinding(context) }

    /**
     * Construction fails with ClassCastException unless the context is a ComponentActivity.
     */
    private val activity = context as ComponentActivity

    private val vm by activity.viewModels<ProCardVM>()

    private var confirmCallback: (() -> Unit)? = null

    init {
        vm.count.observe(activity) {
            onCountChanged(it)
        }
    }

    private fun onCountChanged(count: Int) {
        updateConfirmText(count)
        // In this dialog cancelText is the confirm control; its listener is rebound on each count
        // change to capture the new count.
        binding.cancelText.setOnClickListener {
            handleConfirmClick(count, this, it)
        }
    }

    override fun onCreateContentView(): View {
        return binding.root
    }

    override fun initialize() {
        setCanceledOnTouchOutside(false)
        setupClicks()
        setupCorners()
        loadMaskPreview()
    }

    fun getViewModel(): ProCardVM {
        return vm
    }

    fun setConfirmCallback(callback: () -> Unit) {
        this.confirmCallback = callback
    }

    private fun loadMaskPreview() {
        // The collection runs in the activity's lifecycle scope, not the dialog's, so it keeps
        // updating the views until that scope is cancelled.
        activity.lifecycleScope.launch {
            AiBodyBitmapStore.instance.getResultFlow().collect {
                binding.bodyMaskView.setImageBitmap(it)
                // A null bitmap, or one that Renderer.CONFIG.hasEnoughContent rejects, disables
                // confirming.
                binding.cancelText.isEnabled =
                    it != null && Renderer.CONFIG.hasEnoughContent(it)
            }

        }
        // The source bitmap is read once here, unlike the mask, which follows the flow.
        binding.closeImage.setImageBitmap(AiBodyBitmapStore.instance.getSourceBitmap())
    }

    private fun setupClicks() {
        binding.iconImage.setOnClickListener(::onCancelClick)
        // Opens the mask editor without dismissing this dialog, so a new result arriving on the
        // flow updates the preview shown here.
        binding.anchorView.setOnClickListener(::onEditClick)
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onEditClick(v: View) {
        AiBodyMaskActivity.start(context, 0)
    }

    private fun setupCorners() {
        RecyclerViewUtils.setRoundedOutline(binding.topCardView, 10f.dpToPxF())
        RecyclerViewUtils.setRoundedOutline(binding.bodyMaskView, 12f.dpToPxF())
    }

    private fun inflateBinding(context: Context) : DialogAiEditMaskConfirmBinding {
        return DialogAiEditMaskConfirmBinding.inflate(LayoutInflater.from(context), contentContainer, false)
    }

    private fun updateConfirmText(count:Int) {
        if (count > 0) {
            binding.cancelText.text = context.getString(R.string.apply)
        } else {
            binding.cancelText.text = context.getString(R.string.ai_tasks_refund_tip)
        }
    }

    private fun playAnimation() {
        binding.topCardView.playHighlight()
    }

    private fun handleConfirmClick(count: Int, dialog:MaskConfirmDialog, view:View) {
        if (count > 0) {
            // With a positive count but a disabled confirm view, the click does nothing: no
            // callback, no dismiss and no highlight.
            if (dialog.binding.cancelText.isEnabled) {
                confirmCallback?.invoke()
                dialog.dismiss()
            }
        } else {
            dialog.playAnimation()
        }
    }
}
