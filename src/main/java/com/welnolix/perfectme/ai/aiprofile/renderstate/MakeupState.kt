/*
 * Wraps a makeup model and asks for detection type 1 only when its part map holds key 9.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

import com.welnolix.perfectme.bean.makeup.MakeupModel

class MakeupState(
    val makeupModel: MakeupModel = MakeupModel()
) : RenderState() {

    override fun getDetectType(): List<Int> {
        val ret = ArrayList<Int>()
        if (makeupModel.partBeanMap.containsKey(9)) {
            ret.add(1)
        }
        return ret
    }
}
