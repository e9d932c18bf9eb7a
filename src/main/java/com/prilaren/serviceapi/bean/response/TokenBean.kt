/*
 * Wraps one non-null token string in a single-field bean.
 */
package com.prilaren.serviceapi.bean.response

data class TokenBean(
    val token: String
)
