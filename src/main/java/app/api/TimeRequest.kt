package app.api

import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.SysTimeBean

/**
 * Asks the server for its clock; the reply is read as SysTimeBean.
 */
class TimeRequest : SubPathRequest("/sys/time") {

    fun fetch(callback: (ServerBean) -> Unit) {
        // The cast holds because ReplyCallback only ever passes a ServerBean.
        HttpClient.enqueue2(buildGet(null),
            ReplyCallback(this, object : TypeReference<SysTimeBean>() {}) { callback(it as ServerBean) })
    }
}
