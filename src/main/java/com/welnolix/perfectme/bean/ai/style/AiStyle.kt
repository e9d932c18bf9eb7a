/*
 * Describes a style that holds a list of skins, with its name, thumbnail and default skin chosen
 * from condition-based values. The thumbnail sub-path becomes a local absolute path and a resolved
 * URL, as for a skin.
 */
package com.welnolix.perfectme.bean.ai.style

import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import com.welnolix.perfectme.bean.ConditionValueMap
import com.welnolix.perfectme.bean.Localizable
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiStyle(

    val styleId: String,

    val styleSymbol: String,

    val styleNameLc: Localizable,

    val thumb: ConditionValueMap,

    var subParams: List<AiSkin>,

    val defSkin: ConditionValueMap?,

    val condition: String?,

    var new: Boolean,

    ) {

    val styleName: String
        @JsonIgnore
        get() = styleNameLc.localize()

    val thumbSubPath: String
        @JsonIgnore
        get() = "ai_profile/thumb/${thumb.findSatisfiedValue()}"

    val localUrl: String
        @JsonIgnore
        get() = DirectoryManager.getChildFile(thumbSubPath).absolutePath

    val thumbUrl: String
        @JsonIgnore
        get() = ConfigHelper.resolveText(thumbSubPath)

    val isSingleSkin: Boolean
        @JsonIgnore
        get() = subParams.size == 1

    @JsonIgnore
    fun findDefSkin(): AiSkin? {
        // Null when defSkin is absent, its chosen value is null or empty, or no skin has that id;
        // e.g. value "s2" with skins s1, s2 returns s2.
        val defSkinUri = defSkin?.findSatisfiedValue()
        if (defSkinUri.isNullOrEmpty()) return null
        return subParams.find { defSkinUri == it.skinId }
    }

    @JsonIgnore
    fun findFirstSkin(): AiSkin? {
        return subParams.firstOrNull()
    }

}
