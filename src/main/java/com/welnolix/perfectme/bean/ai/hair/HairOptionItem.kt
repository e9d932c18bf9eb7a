/*
 * Hair option entry whose thumbUrl is recomputed through ConfigHelper on every read; OriOptionItem
 * builds the "origin" entry with an empty thumb.
 */
package com.welnolix.perfectme.bean.ai.hair

import app.util2.ConfigHelper

data class HairOptionItem(
    val id: String,
    val thumb: String
) {
    companion object {
        fun OriOptionItem(): HairOptionItem {
            return HairOptionItem("origin", "")
        }
    }

    val thumbUrl: String
        get() {
            val thumbUrl = ConfigHelper.resolveText("ai_hair/thumb/" + thumb)
            return thumbUrl
        }
}
