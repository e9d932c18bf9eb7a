/*
 * Shows a purchase card whose label and tap behaviour depend on whether AiProCardManager reports a
 * purchase. It shares ProCardVM and AiFuncActivityVM with its host activity and observes the card
 * count. A tap opens AiCardDialog or asks the activity view model to verify. An activity lifecycle
 * observer refreshes the cards on each resume once a purchase exists.
 */
package com.welnolix.perfectme.view.ai

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.ProCardVM
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.databinding.ViewTopPurchaseCardBinding
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.billing.NetworkChecker
import app.util6.ToastUtil

class TopCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val binding =
        ViewTopPurchaseCardBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Throws if the view is created with a context that is not a ComponentActivity, for example a
     * wrapped context.
     */
    val activity = context as ComponentActivity
    val vm: ProCardVM by activity.viewModels()
    val acVm: AiFuncActivityVM by activity.viewModels()

    var gaListener: () -> Unit = {}

    init {
        vm.count.observe(activity) { count ->
            if (isPurchased()) {
                binding.labelText.text = count.toString()
            } else {
                binding.labelText.text = "0"
            }
        }
        binding.root.setOnClickListener {
            // When offline, a tap only shows a toast, and neither the dialog nor verification
            // runs.
            if (!NetworkChecker.getInstance().isConnected) {
                ToastUtil.showRes(R.string.network_none)
                return@setOnClickListener
            }

            if (isPurchased()) {
                gaListener()
                showAiCardDialog()
            } else {
                launchAiFunc()
            }
        }
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // Checked on every resume, so a purchase made while the activity was paused leads
                // to a refresh on return.
                if (isPurchased()) {
                    AiProCardManager.refreshCards()
                }
            }
        })
    }

    private fun launchAiFunc() {
        acVm.verifyEvent()
    }

    fun isPurchased() = AiProCardManager.hasPurchased()

    fun showAiCardDialog() {
        AiCardDialog.show(activity)
    }
}
