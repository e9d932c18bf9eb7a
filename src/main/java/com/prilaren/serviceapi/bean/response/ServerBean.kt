package com.prilaren.serviceapi.bean.response

/**
 * One reply of the cloud API; data is the reply's payload as the request read it (a bean of the
 * request's own type), or null.
 */
data class ServerBean(
    override val resultCode: Int,
    val msg: String,
    val data: Any?
) : IResultBean {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun generateErrorBean(resultCode: Int, msg: String = ""): ServerBean {
            return ServerBean(resultCode, msg, null)
        }
    }
}
