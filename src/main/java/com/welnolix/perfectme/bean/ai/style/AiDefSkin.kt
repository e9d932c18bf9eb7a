/*
 * Pairs a skin id with a condition string, both defaulting to empty.
 */
package com.welnolix.perfectme.bean.ai.style

data class AiDefSkin(
    val skinId: String = "",
    val condition: String = ""
)
