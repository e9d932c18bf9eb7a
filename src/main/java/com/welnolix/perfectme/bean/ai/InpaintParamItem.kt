/*
 * Pairs an id with a SubmitParam for inpainting, plus an optional extra mask type.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.ai.submit.SubmitParam

data class InpaintParamItem(
    val id: String,
    val param: SubmitParam,
    /** 额外的蒙版类型，可为空 */
    val extraMaskType: String? = null
)
