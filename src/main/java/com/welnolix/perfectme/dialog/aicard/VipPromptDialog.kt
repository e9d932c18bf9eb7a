/*
 * Shows a prompt dialog whose content is inflated in createContentView and whose hint texts then
 * get keywords recolored. Tapping titleText dismisses the dialog. The dismiss override makes
 * onDismiss fire after every call to dismiss, including that tap. binding is assigned only in
 * createContentView, so initViews relies on running after it.
 */
package com.welnolix.perfectme.dialog.aicard

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.DialogAiCardLearnMoreBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog

class VipPromptDialog(context: Context, private val onDismiss: () -> Unit) :
    ScreenCompatDialog(context) {

    private lateinit var binding: DialogAiCardLearnMoreBinding

    private fun highlightHints() {
        highlightKeywords(binding.hint1, context.getString(R.string.ai_card_learn_more_subtitle))
        highlightKeywords(binding.hint2, context.getString(R.string.ai_card_learn_more_body))
        highlightKeywords(binding.hint3, context.getString(R.string.ai_card_learn_more_footer))
        highlightKeywords(binding.hint3, context.getString(R.string.no_watermark_light))
    }

    /**
     * Finds the first occurrence of each keyword in the view's current plain text and colors it,
     * and a keyword that is not found ends the loop with the text left as it was. Each pass builds
     * a new SpannableString from the text captured at the start and replaces the view's text with
     * it.
     */
    private fun highlightKeywords(view: TextView, vararg keywords: String) {
        val text = view.text.toString()
        for (keyword in keywords) {
            val start = text.indexOf(keyword)
            if (start < 0) break
            val end = start + keyword.length
            val spannable: Spannable = SpannableString(text)
            // The literal does not fit in Int, so Kotlin types it as Long, and toInt keeps the
            // same 32-bit ARGB pattern.
            val colorSpan = ForegroundColorSpan(0xFFFF5571.toInt())
            // With EXCLUSIVE_INCLUSIVE, text inserted right after the keyword also takes the
            // color, while text inserted before it does not.
            spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            view.text = spannable
        }
    }

    override fun initViews() {
        binding.titleText.setOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun createContentView(): View {
        binding = DialogAiCardLearnMoreBinding.inflate(LayoutInflater.from(context), contentContainer, false)
        // Highlighting reads the inflated hint texts, so it has to follow the inflate that assigns
        // binding.
        highlightHints()
        return binding.root
    }

    /**
     * super.dismiss runs before onDismiss, so the callback sees the dialog already closed.
     */
    override fun dismiss() {
        super.dismiss()
        onDismiss.invoke()
    }

}
