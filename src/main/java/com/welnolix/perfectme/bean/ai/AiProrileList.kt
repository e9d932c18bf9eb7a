/*
 * Immutable page of AI profile projects whose list may be null.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj

data class AiProrileList(
    /**
     * 下一次查询的id
     */
    val nextId: Long,
    /**
     * 包含的ai项目
     */
    val list: List<AiProfilePrj>?,
        )
