/*
 * Carries one Long timestamp; no unit or conversion is applied here.
 */
package com.prilaren.serviceapi.bean.response

data class SysTimeBean(
    val timestamp: Long
)
