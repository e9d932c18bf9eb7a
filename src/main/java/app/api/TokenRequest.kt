package app.api

import app.network.addData
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.TokenBean

/**
 * Asks the server for the request token of one app id; time is the server-based time the token
 * is stamped with. The reply is read as TokenBean.
 */
class TokenRequest : SubPathRequest("/token") {

    fun requestToken(appId: String, time: Long, callback: (ServerBean) -> Unit) {
        // A multipart POST; appId and timestamp go in the data fields.
        val request = buildPost {
            addData {
                params["appId"] = appId
                // The token is stamped with this value, so callers pass the server-based time.
                params["timestamp"] = time
            }
        }
        HttpClient.enqueue2(request,
            ReplyCallback(this, object : TypeReference<TokenBean>() {}) { callback(it as ServerBean) })
    }
}
