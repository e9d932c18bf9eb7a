/*
 * Describes a selectable AI body style with localized text, a thumbnail resolved through
 * ConfigHelper, and an optional list of supported models.
 */
package com.welnolix.perfectme.bean.ai

import app.util2.ConfigHelper
import com.welnolix.perfectme.bean.Localizable

data class AiBodyStyle(
    val id: String,
    val name: Localizable,
    val desc: Localizable,
    /**
     * 资源文件名
     */
    val thumb: String,

    val paramId: String,

    val maskDetector: String? = null,

    /**
     * 条件
     */
    val condition: String? = null,

    val supportedModel: List<String>? = null
)

val AiBodyStyle.thumbUrl: String
    get() = ConfigHelper.resolveText("ai_body/thumb/$thumb")

/**
 * A null supportedModel supports no model, because the safe call yields null rather than true.
 */
fun AiBodyStyle.support(model: String): Boolean {
    return supportedModel?.contains(model) == true
}
