/*
 * Holds results keyed by string, each key mapping to one TaskResBean.
 */
package com.prilaren.serviceapi.bean.response

data class TaskResGroupBean(
    val results: Map<String, TaskResBean>
)
