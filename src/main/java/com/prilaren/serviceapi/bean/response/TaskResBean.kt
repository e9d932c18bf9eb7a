/*
 * Holds a result code, message and nullable string payload; resultCode satisfies IResultBean.
 */
package com.prilaren.serviceapi.bean.response

data class TaskResBean(
    override val resultCode: Int,
    val msg: String,
    val data: String?
) : IResultBean
