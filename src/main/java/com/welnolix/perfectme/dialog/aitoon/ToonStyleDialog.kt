/*
 * Previews one toon style as an animated before/after comparison and shows a submit or unlock
 * button driven by the count in the activity-scoped ProCardVM. An observer registered at
 * construction relabels the button and swaps its click handler on each count change. initViews
 * sets the corners, the thumbnails, the repeating line animation, the title, and the close and
 * analytics listeners. With a positive count, a tap reaches the ConfirmListener. Otherwise it
 * starts the top card's verification and logs purchase analytics, adding an extra event when
 * isSaveMode is true.
 */
package com.welnolix.perfectme.dialog.aitoon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.vm.ProCardVM
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.databinding.DialogAiToonEffectPreviewBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.view.ai.AiToonStyleView
import app.util7.DensityUtil
import app.util6.RecyclerViewUtils

class ToonStyleDialog(
    context: Context,
    private val toonStyle: AiToonStyle,
    private val isSaveMode: Boolean = false,
    cancelable: Boolean = true,
) : ScreenCompatDialog(context, cancelable) {
    private var confirmListener: ConfirmListener? = null

    /**
     * This is lazy, so either the first count emission or createContentView inflates it, whichever
     * runs first; it is inflated against the base dialog's container without being attached.
     */
    private val binding by lazy { inflateBinding(context, this) }

    /**
     * A context that is not a ComponentActivity makes construction throw ClassCastException. The
     * view model is scoped to that activity and shared with its other users.
     */
    private val activity = context as ComponentActivity
    val viewModel: ProCardVM by activity.viewModels()

    init {
        viewModel.count.observe(activity) { count ->
            updateActionText(count)
            // Rebinding on each emission keeps the captured count current. With count 0 a tap goes
            // to saveToonStyle, and once the count becomes 1 the same button confirms.
            binding.nameText.setOnClickListener {
                if (count > 0) {
                    confirmListener?.onConfirm()
                } else {
                    saveToonStyle()
                }
            }
        }
    }

    override fun createContentView(): View {
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each side margin is half of 0.12129998 of the screen width. For example, 1440 px gives
        // 1440 × 0.1213 / 2 ≈ 87.3, which truncates to 87 px.
        lp.leftMargin = (DensityUtil.getScreenWidth() * 0.12129998f / 2).toInt()
        lp.rightMargin = lp.leftMargin
        binding.root.layoutParams = lp
        return binding.root
    }

    private fun inflateBinding(context: Context, parent: ToonStyleDialog): DialogAiToonEffectPreviewBinding {
        return DialogAiToonEffectPreviewBinding.inflate(
            LayoutInflater.from(context),
            parent.container,
            false
        )
    }

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        applyCornerRadius()
        setupStyleThumbnails()
        updateTitle()
        bindListeners()
    }

    fun setConfirmListener(listener: ConfirmListener?) {
        this.confirmListener = listener
    }

    private fun bindListeners() {
        binding.maskImage.setOnClickListener { dismiss() }
        // Taps reported by the top card log the same purchase events as saveToonStyle, through
        // onGaEvent.
        binding.topCardView.gaListener = { onGaEvent() }
    }

    private fun applyCornerRadius() {
        RecyclerViewUtils.setRoundedOutline(binding.previewImage, 18f.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.effectContainer, 18f.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.topCardView, 10f.toRoundedInt())
    }

    private fun setupStyleThumbnails() {
        binding.toonStyleView.setPlaceHolderDrawable(R.drawable.bg_ai_placeholder)
        binding.toonStyleView.loadResultBitmap(toonStyle.effectThumbPath)
        binding.toonStyleView.loadOriginBitmap(toonStyle.originThumbPath)
        binding.toonStyleView.dragEnable = true
        binding.toonStyleView.animationEndCallback = object : AiToonStyleView.AnimationEndListener {
            // The first run starts once both images are in.
            override fun onOpacityFinished() = onLineFinished()
            override fun onLineFinished() {
                val effect = floatArrayOf(1f, 0f, 0.75f)
                // Starting the animation again from the line-end callback keeps it looping, with
                // the same effect values and 1.75f on every run.
                binding.toonStyleView.startLineAnimation(effect, 1.75f)
            }
        }
    }

    private fun onGaEvent() {
        AiToonTracker.trackStyleClickPurchase(toonStyle.styleId)
        if (isSaveMode) {
            AiToonTracker.trackStylePurchase(toonStyle.styleId)
        }
    }

    private fun updateTitle() {
        binding.descText.text = context.getString(
            R.string.more_style_list_desc,
            1,
            toonStyle.name.localize()
        )
    }

    private fun updateActionText(count: Int) {
        if (count > 0) {
            binding.nameText.text = context.getString(R.string.submit)
        } else {
            binding.nameText.text = context.getString(R.string.unlock_button_text)
        }
    }

    private fun saveToonStyle() {
        binding.topCardView.acVm.verifyEvent()
        val styleId = toonStyle.styleId
        AiToonTracker.trackStyleClickPurchase(styleId)
        if (isSaveMode) {
            AiToonTracker.trackStylePurchase(styleId)
        }
    }

    /**
     * Declared as a fun interface so that callers can pass a lambda to setConfirmListener.
     */
    fun interface ConfirmListener {
        fun onConfirm()
    }
}
