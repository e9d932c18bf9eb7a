/*
 * Hair color entry; getThumbUrl resolves "ai_hair/thumb/" plus thumb via ConfigHelper.
 */
package com.welnolix.perfectme.bean.ai.hair

import app.util2.ConfigHelper

data class HairColorItem(
    val id: String,
    val thumb: String
) {
    fun getThumbUrl(): String {
        return ConfigHelper.resolveText("ai_hair/thumb/$thumb")
    }
}
