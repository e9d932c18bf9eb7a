/*
 * Previews one AI selfie style as an animated before/after comparison and shows a button that
 * either submits or starts unlocking, depending on the count in the activity-scoped ProCardVM.
 * Construction registers an observer on that count, which relabels the button and swaps its click
 * handler on every change. initViews then sets the corners, loads both thumbnails, starts the line
 * animation and sets the title. A submit tap goes to the callback set through setSubmitCallback;
 * an unlock tap logs events and hands off to the top card's view model.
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
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.effectThumbPath
import com.welnolix.perfectme.bean.ai.originThumbPath
import com.welnolix.perfectme.databinding.DialogAiToonEffectPreviewBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.view.ai.AiToonStyleView
import app.util7.DensityUtil
import app.util6.RecyclerViewUtils

class SelfieStyleDialog(
    context: Context,
    private val selfieStyle: AiSelfieStyle,
    cancelable: Boolean
) : ScreenCompatDialog(context, cancelable) {
    /**
     * While this is null, a submit tap only logs its events.
     */
    private var submitCallback: (() -> Unit)? = null

    /**
     * This is lazy, so either the first count emission or createContentView inflates it, whichever
     * runs first; it is inflated against the base dialog's container without being attached.
     */
    private val binding by lazy { inflateBinding(context, this) }

    /**
     * Construction throws ClassCastException if the context is not a ComponentActivity. The view
     * model is scoped to that activity and shared with its other users.
     */
    private val activity = context as ComponentActivity
    val viewModel: ProCardVM by activity.viewModels()

    init {
        viewModel.count.observe(activity) { count ->
            updateActionText(count)
            // The listener is replaced on every emission so that it captures the latest count. For
            // example, after the count goes from 0 to 2, a tap submits instead of unlocking.
            binding.nameText.setOnClickListener {
                AiSelfieTracker.trackEvent("保存页_更多_${selfieStyle.id}_生成")
                if (count > 0) {
                    AiSelfieTracker.trackEvent("保存页_更多_${selfieStyle.id}_提交")
                    submitCallback?.invoke()
                } else {
                    AiSelfieTracker.trackEvent("保存页_更多_${selfieStyle.id}_内购")
                    resetPreview()
                }
            }
        }
    }

    override fun createContentView(): View {
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each side margin is half of 0.12129998 of the screen width. A 1080 px screen gives 1080
        // × 0.1213 / 2 ≈ 65.5, which truncates to 65 px.
        lp.leftMargin = (DensityUtil.getScreenWidth() * 0.12129998f / 2).toInt()
        lp.rightMargin = lp.leftMargin
        binding.root.layoutParams = lp
        return binding.root
    }

    private fun inflateBinding(context: Context, parent: SelfieStyleDialog): DialogAiToonEffectPreviewBinding {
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
        bindCloseButton()
    }

    fun setSubmitCallback(callback: (() -> Unit)?) {
        submitCallback = callback
    }

    private fun applyCornerRadius() {
        RecyclerViewUtils.setRoundedOutline(binding.previewImage, 18f.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.effectContainer, 18f.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.topCardView, 10f.toRoundedInt())
    }

    private fun setupStyleThumbnails() {
        binding.toonStyleView.setPlaceHolderDrawable(R.drawable.bg_ai_placeholder)
        binding.toonStyleView.loadResultBitmap(selfieStyle.effectThumbPath)
        binding.toonStyleView.loadOriginBitmap(selfieStyle.originThumbPath)
        binding.toonStyleView.dragEnable = true
        binding.toonStyleView.animationEndCallback = object : AiToonStyleView.AnimationEndListener {
            // The first run starts once both images are in.
            override fun onOpacityFinished() = onLineFinished()
            override fun onLineFinished() {
                val effect = floatArrayOf(1f, 0f, 0.75f)
                binding.toonStyleView.startLineAnimation(effect, 1.75f)
            }
        }
    }

    private fun bindCloseButton() {
        binding.maskImage.setOnClickListener { dismiss() }
    }

    private fun updateTitle() {
        binding.descText.text = context.getString(
            R.string.more_style_list_desc,
            1,
            selfieStyle.name.localize()
        )
    }

    private fun updateActionText(count: Int) {
        if (count > 0) {
            binding.nameText.text = context.getString(R.string.submit)
        } else {
            binding.nameText.text = context.getString(R.string.unlock_button_text)
        }
    }

    private fun resetPreview() {
        binding.topCardView.acVm.verifyEvent()
    }
}
