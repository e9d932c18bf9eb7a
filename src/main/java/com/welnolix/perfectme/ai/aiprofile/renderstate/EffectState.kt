/*
 * Holds an effect id and its layer list, keeping the default of no detection types.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean

class EffectState(
    val effectId: String = "",
    val layers: List<EffectLayerBean> = ArrayList(),
) : RenderState() {

}
