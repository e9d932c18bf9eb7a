/*
 * A style name with its template count and consume count.
 */
package com.prilaren.serviceapi.bean.response

data class ProfileFusionStyle(
    val style: String = "",
    val templateNum: Int = 0,
    val consumeNum: Int = 0
)
