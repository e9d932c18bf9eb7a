/*
 * Holds one hair option row's state; any non-null text, even empty, replaces the option's
 * thumbnail URL.
 */
package com.welnolix.perfectme.adapter.ai

import android.graphics.Bitmap
import com.welnolix.perfectme.bean.ai.hair.HairOptionItem

class OptionAdapterItem(
    val selected: Boolean,
    val item: HairOptionItem,
    val bitmap: Bitmap? = null,
    val text: String? = null,
    val done:Boolean = false
) {
    fun getImageUrl(): String {
        return text ?: item.thumbUrl
    }
}
