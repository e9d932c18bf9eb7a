/*
 * Shows the content of a purchase-result dialog. createContentView inflates the layout, puts count
 * into the credits hint, and shows either the VIP group or that hint depending on isVip. binding
 * is only assigned in createContentView, so initViews must run after it. Tapping subtitleText
 * calls onConfirm and then dismisses.
 */
package com.welnolix.perfectme.dialog.aicard

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.DialogAiCardSucBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog

class PurchaseResultDialog(context: Context, private val count: Int, private val isVip: Boolean, private val onConfirm: () -> Unit) :
    ScreenCompatDialog(context) {

    private lateinit var binding: DialogAiCardSucBinding

    override fun initViews() {
        binding.subtitleText.setOnClickListener {
            // onConfirm runs before dismiss, while the dialog is still showing.
            onConfirm.invoke()
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun createContentView(): View {
        binding = DialogAiCardSucBinding.inflate(LayoutInflater.from(context), contentContainer, false)

        // A count of 5 is passed as the string "5" into ai_card_credits_added, and this text is
        // set even when isVip later hides it.
        binding.cardHint.text = context.getString(R.string.ai_card_credits_added, count.toString())
        // VIP and credit hint are mutually exclusive, so exactly one of the two views is visible.
        if (isVip) {
            binding.vipGroup.visibility = View.VISIBLE
            binding.cardHint.visibility = View.GONE
        } else {
            binding.vipGroup.visibility = View.GONE
            binding.cardHint.visibility = View.VISIBLE
        }

        return binding.root
    }

}
