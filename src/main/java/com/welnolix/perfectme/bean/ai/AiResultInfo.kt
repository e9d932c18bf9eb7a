/*
 * Holds an AI result image path and size, plus a shared Empty sentinel.
 */
package com.welnolix.perfectme.bean.ai

import com.fasterxml.jackson.annotation.JsonIgnore

data class AiResultInfo(
    /**
     * 图片路径
     */
    var imgPath: String,
    val width: Int,
    val height: Int
) {
    /**
     * Checks identity rather than equality, so only the Empty instance itself counts, and the
     * property is left out of JSON.
     */
    @get:JsonIgnore
    val empty: Boolean
        get() = this === Empty

    companion object {
        private val Empty = AiResultInfo("", 8, 8)

        val empty: AiResultInfo
            get() = Empty
    }
}
