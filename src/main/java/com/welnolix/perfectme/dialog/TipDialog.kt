package com.welnolix.perfectme.dialog

import android.content.Context
import app.dialog.MessageDialog

/**
 * A message dialog whose buttons both close it and then run onClose.
 */
class TipDialog(context: Context, private val onClose: () -> Unit) : MessageDialog(context) {

    init {
        // Both buttons run the same onClose, so the caller cannot tell them apart.
        setListener(object : ChoiceListener {
            override fun onNegativeClick() = onClose()
            override fun onPositiveClick() = onClose()
        })
    }

    /**
     * Returns this so the title and message can be chained after construction.
     */
    fun setTitleText(text: String): TipDialog {
        setTitle(text)
        return this
    }

    fun setMessageText(text: String): TipDialog {
        setMessage(text)
        return this
    }
}
