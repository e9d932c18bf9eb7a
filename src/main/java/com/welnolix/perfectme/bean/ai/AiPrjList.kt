/*
 * Mutable page of AI projects whose list may be null.
 */
package com.welnolix.perfectme.bean.ai

import com.welnolix.perfectme.bean.ai.prj.AiPrj

data class AiPrjList(
    /**
     * 下一次查询的id
     */
    var nextId: Long,
    /**
     * 包含的ai项目
     */
    var list: List<AiPrj>?,
)
