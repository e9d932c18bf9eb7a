package app.api

import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.UploadDomainBean

/**
 * Asks the server for the domains that take uploads; the reply is read as UploadDomainBean.
 */
class UploadDomainRequest : SubPathRequest("/upload/domain") {

    fun fetch(callback: (ServerBean) -> Unit) {
        // A GET with no query; the cast holds since ReplyCallback passes only a ServerBean.
        HttpClient.enqueue2(buildGet(null),
            ReplyCallback(this, object : TypeReference<UploadDomainBean>() {}) { callback(it as ServerBean) })
    }
}
