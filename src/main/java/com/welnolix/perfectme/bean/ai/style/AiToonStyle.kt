/*
 * Describes a toon style whose origin and effect thumbnail paths are built under the ai_toon/
 * sub-directory from condition-matched values.
 */
package com.welnolix.perfectme.bean.ai.style

import app.util2.ConfigHelper
import com.welnolix.perfectme.bean.ConditionValue
import com.welnolix.perfectme.bean.Localizable
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiToonStyle(
    var templateId: String,
    var styleId: String,
    var name: Localizable,
    var originThumb: List<ConditionValue>?,
    var effectThumb: List<ConditionValue>?,
    val condition: String?,
    var new: Boolean = true
) {

    companion object {

        private const val SUB_DIR = "ai_toon/"

    }

    /**
     * The custom getter never reads the backing field, so each access rebuilds the path from the
     * current effectThumb and the stored null is never read.
     */
    @JsonIgnore
    var effectThumbPath: String? = null
        get() = ConfigHelper.resolveText(SUB_DIR + ConditionValue.findSatisfiedValue(effectThumb, null))
        private set

    /**
     * Same recomputing getter as effectThumbPath, but from originThumb.
     */
    @JsonIgnore
    var originThumbPath: String? = null
        get() = ConfigHelper.resolveText(SUB_DIR + ConditionValue.findSatisfiedValue(originThumb, null))
        private set

}
