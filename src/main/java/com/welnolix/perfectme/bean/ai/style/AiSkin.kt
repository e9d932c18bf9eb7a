/*
 * Describes one skin option by id, symbol, thumbnail and preview video file names, and derives
 * paths from those names. The thumb and preview sub-paths feed both the local-file properties,
 * through DirectoryManager, and the URL properties, through ConfigHelper.resolveText. The derived
 * properties carry @JsonIgnore, so Jackson leaves them out of serialization.
 */
package com.welnolix.perfectme.bean.ai.style

import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiSkin(

    val skinId: String,

    val skinSymbol: String,

    val previewVideo: String,

    val skinThumb: String?,

    val presetName: String?,

    val condition: String?,

    ) {

    companion object {

        const val NONE_ID = "None"

        const val NONE_SYMBOL = "none"
    }

    /**
     * True only when skinId equals NONE_ID exactly; the symbol is not checked.
     */
    val isNoneSkin: Boolean
        @JsonIgnore
        get() = NONE_ID == skinId

    val thumbSubPath: String
        @JsonIgnore
        get() = "ai_profile/thumb/$skinThumb"

    val previewSubPath: String
        @JsonIgnore
        get() = "ai_profile/preview/$previewVideo"

    val localUrl: String
        @JsonIgnore
        get() = DirectoryManager.getChildFile(thumbSubPath).absolutePath

    val localPreviewUrl: String
        @JsonIgnore
        get() = DirectoryManager.getChildFile(previewSubPath).absolutePath

    val thumbUrl: String
        @JsonIgnore
        get() = ConfigHelper.resolveText(thumbSubPath)

    val downloadPreviewUrl: String
        @JsonIgnore
        get() = ConfigHelper.resolveText(previewSubPath)


}
