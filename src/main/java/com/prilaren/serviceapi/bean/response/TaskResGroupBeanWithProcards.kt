/*
 * Pairs the keyed TaskResBean results with a ProCardsStateBean in one payload.
 */
package com.prilaren.serviceapi.bean.response

data class TaskResGroupBeanWithProcards(
    val results: Map<String, TaskResBean>,
    val procards: ProCardsStateBean
)
