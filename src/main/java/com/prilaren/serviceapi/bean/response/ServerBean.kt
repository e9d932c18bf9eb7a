package com.prilaren.serviceapi.bean.response

data class ServerBean<T>(
    override val resultCode: Int,
    val msg: String,
    val data: T?
) : IResultBean {

    companion object {
        @JvmStatic
        fun <T> generateErrorBean(resultCode: Int, msg: String = ""): ServerBean<T> {
            return ServerBean(resultCode, msg, null)
        }
    }
}
