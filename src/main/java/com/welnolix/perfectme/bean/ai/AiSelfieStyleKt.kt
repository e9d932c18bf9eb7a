/*
 * Extension properties that turn an AiSelfieStyle's ConditionValue lists into resource locations:
 * the thumbnail, before/after images and video go through ConfigHelper.resolveText under an
 * ai_selfie prefix, and local files sit in the ai_selfie directory.
 */
@file:JvmName("AiSelfieStyleKt")

package com.welnolix.perfectme.bean.ai

import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import com.welnolix.perfectme.bean.ConditionValue.Companion.findSatisfiedValue
import com.welnolix.perfectme.bean.ConditionValue.Companion.getValue
import java.io.File

/**
 * A null style, an empty id or the id "none" all count as no style selected.
 */
val AiSelfieStyle?.isNone: Boolean
    get() = this == null || id.isEmpty() || id == "none"

val AiSelfieStyle.videoUrl: String
    get() {
        // Gives an empty string instead of a resolved path when videoPath is null or its value is
        // empty.
        return videoPath?.getValue()
            ?.takeIf { it.isNotEmpty() }
            ?.let { ConfigHelper.resolveText("ai_selfie/video/$it") }
            ?: ""
    }

val AiSelfieStyle.localVideoPath: File?
    get() = videoPath?.getValue()?.let { localFile(it) }

fun AiSelfieStyle.localFile(subFile: String) = File(DirectoryManager.getChildFile("ai_selfie"), subFile)

val AiSelfieStyle.thumbUrl: String
    get() = ConfigHelper.resolveText("ai_selfie/thumb/${thumb.getValue()}")

val AiSelfieStyle.originThumbPath
    get() = ConfigHelper.resolveText("ai_selfie/res/${findSatisfiedValue(originThumb, null)}")

val AiSelfieStyle.effectThumbPath
    get() = ConfigHelper.resolveText("ai_selfie/res/${findSatisfiedValue(effectThumb, null)}")
