/*
 * Response for a committed task, with optional card-count state.
 */
package com.prilaren.serviceapi.bean.response

data class CommitTaskBean(
    val taskId: String = "",
    val pos: Int = 0,
    val procards: ProCardsStateBean? = null
)
