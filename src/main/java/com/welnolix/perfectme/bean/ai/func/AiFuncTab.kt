/*
 * Describes one tab by a func string, a condition-based thumbnail value and a localizable hint;
 * its getters localize the hint and build an asset URI under "ai/thumb/".
 */
package com.welnolix.perfectme.bean.ai.func

import com.welnolix.perfectme.bean.ConditionValueMap
import com.welnolix.perfectme.bean.Localizable
import app.util6.AssetLoader

data class AiFuncTab(
    val func: String,
    val thumbValue: ConditionValueMap,
    val hintLc: Localizable
) {
    fun getHint(): String {
        return hintLc.localize()
    }

    fun getThumbAssetPath(): String {
        val format =
            AssetLoader.getInstance().assetUri("ai/thumb/" + thumbValue.findSatisfiedValue())
        return format
    }
}
