/*
 * Describes an AI clothes style whose thumbnail comes from condition-based values and is resolved
 * to a URL through ConfigHelper.
 */
package com.welnolix.perfectme.bean.ai

import app.util2.ConfigHelper
import com.welnolix.perfectme.bean.ConditionValue
import com.welnolix.perfectme.bean.ConditionValue.Companion.getValue
import com.welnolix.perfectme.bean.Localizable

data class AiClothesStyle(
    val id: String,
    val name: Localizable,

    /**
     * 资源文件名
     */
    val thumb: List<ConditionValue>,

    val paramId: String,

    /**
     * 条件
     */
    val condition: String? = null,
)

/**
 * The string returned by thumb.getValue() is appended under the ai_clothes/thumb/ prefix.
 */
val AiClothesStyle.thumbUrl: String
    get() = ConfigHelper.resolveText("ai_clothes/thumb/${thumb.getValue()}")
