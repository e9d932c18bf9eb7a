/*
 * Serializable click settings: func and param strings, a theme, resType (default 3) and an
 * optional BlockParam.
 */
package com.welnolix.perfectme.bean

import java.io.Serializable
import kotlin.jvm.JvmField

data class ClickParam(
    @JvmField var func: String? = null,
    @JvmField var param: String? = null,
    var theme: String? = null,
    @JvmField var resType: Int = 3,
    var blockSet: BlockParam? = null
) : Serializable
