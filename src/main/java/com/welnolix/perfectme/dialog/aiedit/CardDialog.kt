/*
 * A confirmation dialog whose confirm label and action follow the count held in a ProCardVM shared
 * with the host activity. An observer registered at construction rewrites the label and rebinds
 * the confirm click on every count change. A positive count runs the confirm callback and
 * dismisses; otherwise the top card highlights and the dialog stays open.
 */
package com.welnolix.perfectme.dialog.aiedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.vm.ProCardVM
import com.welnolix.perfectme.databinding.DialogAiEditCardDialogBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog
import com.welnolix.perfectme.ktutil.dpToPxF

class CardDialog(context: Context, ltr: Boolean = true) : ScreenCompatDialog(context, ltr) {

    private val binding by lazy { inflateBinding(context) }

    /**
     * The context must be a ComponentActivity, or construction throws ClassCastException; it is
     * also the lifecycle owner for the count observer.
     */
    private val activity = context as ComponentActivity

    /**
     * Scoped to the activity, so it is the same ProCardVM instance the activity itself gets.
     */
    private val vm by activity.viewModels<ProCardVM>()

    /**
     * Stays null until setConfirmCallback is called; confirming then only dismisses.
     */
    private var confirmCallback: (() -> Unit)? = null

    init {
        vm.count.observe(activity) {
            onCountChanged(it)
        }
    }

    override fun onCreateContentView(): View {
        return binding.root
    }

    override fun initialize() {
        setCanceledOnTouchOutside(false)
        setupClicks()
        setupCorners()
    }

    fun getViewModel(): ProCardVM {
        return vm
    }

    fun setConfirmCallback(callback: () -> Unit) {
        this.confirmCallback = callback
    }

    private fun setupClicks() {
        binding.imageView.setOnClickListener(::onCancelClick)
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun setupCorners() {
        RecyclerViewUtils.setRoundedOutline(binding.topCard, 10f.dpToPxF())
    }

    private fun inflateBinding(context: Context) : DialogAiEditCardDialogBinding {
        return DialogAiEditCardDialogBinding.inflate(LayoutInflater.from(context), contentContainer, false)
    }

    private fun onCountChanged(count: Int) {
        updateConfirmText(count)
        // The listener is replaced on each change so the click acts on the latest observed count.
        binding.subtitleText.setOnClickListener {
            handleConfirmClick(count, this, it)
        }
    }

    private fun updateConfirmText(count:Int) {
        if (count > 0) {
            binding.subtitleText.text = context.getString(R.string.apply)
        } else {
            binding.subtitleText.text = context.getString(R.string.ai_tasks_refund_tip)
        }
    }

    private fun playAnimation() {
        binding.topCard.playHighlight()
    }

    /**
     * Example: count 2 runs the callback then dismisses; count 0 leaves the dialog open and
     * highlights the top card.
     */
    private fun handleConfirmClick(count: Int, dialog:CardDialog, view:View) {
        if (count > 0) {
            confirmCallback?.invoke()
            dialog.dismiss()
        } else {
            dialog.playAnimation()
        }
    }
}
