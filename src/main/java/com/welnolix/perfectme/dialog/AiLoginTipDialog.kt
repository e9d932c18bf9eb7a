/*
 * Shows a login prompt whose two image buttons and optional subtitle entry each dismiss the dialog
 * and then report a choice through onAgree, passing the dialog itself and whether login was
 * agreed. Showing, confirming and cancelling each log a save_page event whose name starts with a
 * prefix chosen by tipType; the subtitle path logs nothing. createContentView must run before
 * initViews, because the click wiring reads the lateinit binding.
 */
package com.welnolix.perfectme.dialog

import analytics.events.EventLogger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.attribute.Flags
import com.welnolix.perfectme.databinding.DialogAiLoginTipBinding
import com.welnolix.perfectme.helper.AiStateChecker

class AiLoginTipDialog(
    context: Context,
    private val tipType: Int,
    private val onAgree: (AiLoginTipDialog, Boolean) -> Unit
) : ScreenCompatDialog(context) {

    /**
     * Assigned only in createContentView; reading it before then throws.
     */
    lateinit var binding: DialogAiLoginTipBinding

    override fun createContentView(): View {
        binding = DialogAiLoginTipBinding.inflate(
            LayoutInflater.from(context),
            contentContainer,
            false
        )
        return binding.root
    }

    override fun initViews() {
        binding.logoImage.setOnClickListener { onConfirmClick() }
        binding.backImage.setOnClickListener { onCancelClick() }

        // 登录提示入口
        setupLoginButton()
    }

    private fun onCancelClick() {
        dismiss()
        logCancelEvent()
        onAgree(this, false)
    }

    private fun onConfirmClick() {
        dismiss()
        logLoginEvent()
        onAgree(this, true)
    }

    /**
     * When the two flags differ, nothing is wired up, so subtitleText keeps whatever visibility
     * the layout gives it.
     */
    private fun setupLoginButton() {
        // 仅在标志相等时显示登录提示入口
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) return

        binding.subtitleText.visibility = View.VISIBLE
        binding.subtitleText.setOnClickListener { onLoginTipClick() }
    }

    private fun onLoginTipClick() {
        AiStateChecker.loginTestAccount()
        dismiss()
        onAgree(this, false)
    }

    // 对话框事件日志
    private fun getTypePrefix() = when (tipType) {
        1 -> "AI证件照_"
        2 -> "表情_"
        3 -> "AI漫画_"
        4 -> "AI增肌_"
        5 -> "AI衣服_"
        6 -> "AI头发_"
        else -> ""
    }

    private fun logCancelEvent() {
        EventLogger.logEventPair("save_page", "${getTypePrefix()}谷歌登录_弹窗_取消")
    }

    private fun logLoginEvent() {
        EventLogger.logEventPair("save_page", "${getTypePrefix()}谷歌登录_弹窗_登录")
    }

    private fun logShowEvent() {
        EventLogger.logEventPair("save_page", "${getTypePrefix()}谷歌登录_弹窗")
    }

    override fun show() {
        super.show()
        logShowEvent()
    }
}
