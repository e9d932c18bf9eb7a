/*
 * Shows a header and body text with a single OK button. By default OK dismisses the dialog; a
 * caller can pass another action, which runs with the dialog as its receiver.
 */
package com.welnolix.perfectme.dialog

import android.content.Context
import com.welnolix.perfectme.databinding.DialogNoticeBinding

class NoticeDialog(
    context: Context,
    private val header: String,
    private val body: String,
    private val onClickOk: NoticeDialog.() -> Unit = { dismiss() }
) : ScreenCompatDialog(context) {

    private lateinit var binding: DialogNoticeBinding

    override fun createContentView() = DialogNoticeBinding.inflate(
        layoutInflater,
        contentContainer,
        false
    ).apply { binding = this }.root

    override fun initViews() {
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false)

        binding.tvBody.text = body
        binding.tvHeader.text = header

        bindListeners()
    }

    private fun bindListeners() {
        binding.btnOk.setOnClickListener {
            onClickOk()
        }
    }
}
