/*
 * Carries a task id, its raw parameter map and an optional post-render id.
 */
package com.welnolix.perfectme.bean.ai.params

data class AiSelfieTaskParam(
    val id: String,
    val params: Map<String, Any>,
    val postRenderId: String?
)
