/*
 * Posts a card-state query with no token step. queryCards builds the body and enqueues it.
 * QueryCallback then passes the unwrapped callback either an error bean or a parsed
 * ProCardsStateBean.
 */
package app.cydelin

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.addData
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class QueryCardsRequest : ApiSubRequest("/pmprocard/cydelin/q") {
    fun queryCards(
        timestamp: Long, vip: Boolean, gpId: String,
        callback: (Any?) -> Unit
    ) {
        val err = buildPost {
            addData {
                params["uid"] = gpId
                params["platform"] = TraceConfig.instance.maxRetries
                params["timestamp"] = timestamp
                params["vipType"] = if (vip) 1 else 0
                // Version 1 is used here, while the token-based requests in this package send
                // version 3.
                version = 1
            }
        }
        HttpClient.instance.enqueue2(err, QueryCallback(callback, this))
    }

    private class QueryCallback constructor(
        private val callback: (Any?) -> Unit,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // The response is closed after the callback runs, including when parsing throws.
            response.use {
                val bean = BaseRequest.parseResponse(
                    response,
                    QueryResponseType(),
                    request.responseKind
                )
                callback(bean)
            }
        }

        private class QueryResponseType : TypeReference<ProCardsStateBean?>()
    }

    /**
     * Overrides responseKind to 1. QueryCallback forwards this value to BaseRequest.parseResponse
     * through request.responseKind.
     */
    override val responseKind: Int
        get() = 1
}
