package com.welnolix.perfectme.theme

import com.welnolix.perfectme.bean.ClickParam

object ThemeFuncHelper {
    /**
     * The AI page's start parameters of an "AiFunc" item: its param "func[,style]" split at the
     * commas (AiFuncActivity selects the func's tab, then the style). Null when the item has none.
     */
    fun aiFuncsOf(param: ClickParam): Array<String>? {
        val value = param.param
        if (value.isNullOrEmpty()) return null
        // Each part is trimmed, so "hair, bangs" gives ["hair", "bangs"]; an empty part stays an
        // empty string.
        return value.split(",").map { it.trim() }.toTypedArray()
    }
}
