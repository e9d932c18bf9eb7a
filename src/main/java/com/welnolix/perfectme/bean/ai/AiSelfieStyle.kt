/*
 * Holds one AI selfie style: an id, a localized name, and ConditionValue lists from which the
 * thumbnail, before/after image and video names are picked.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.bean.ConditionValue
import com.welnolix.perfectme.bean.Localizable

data class AiSelfieStyle(
    val id: String,
    val name: Localizable,
    val thumb: List<ConditionValue>,
    var originThumb: List<ConditionValue>? = null,  //原图
    var effectThumb: List<ConditionValue>? = null,  //效果图
    val videoPath: List<ConditionValue>? = null,
    val cutoutMode: Int = 0,    //抠图模式
    val paramId: String? = null,
    val condition: String? = null,
)
