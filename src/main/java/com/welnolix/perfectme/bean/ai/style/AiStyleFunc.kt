/*
 * Groups styles under one condition; styles can be reassigned, condition cannot.
 */
package com.welnolix.perfectme.bean.ai.style

data class AiStyleFunc(
    val condition: String = "",
    var styles: List<AiStyle> = emptyList()
)
