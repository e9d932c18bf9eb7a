/*
 * Posts a pro-card state query and hands the result to a caller callback. queryProCards builds a
 * multipart body: postQueryParams opens the data section and fillQueryData supplies the user id,
 * timestamp and VIP flag. It then enqueues the request on the shared HttpClient.
 * ProCardQueryCallback turns an IOException into the request's error bean and parses any response
 * as ProCardsStateBean.
 */
package app.fusion

import app.api.BaseRequest
import app.api.ClientRequest
import app.config.TraceConfig
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.addData
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProCardQueryRequest : ClientRequest() {
    override val url: String
        get() = ClientRequest.baseUrl() + "/pmprocard/muscle/q"

    override val responseKind: Int
        get() = 1

    /**
     * Asynchronous, so nothing is returned and every outcome, success or failure, reaches the
     * callback.
     */
    fun queryProCards(timestamp: Long, isVip: Boolean, gpId: String, callback: Function1<Any, Unit>) {
        val request = buildPost { postQueryParams(gpId, timestamp, isVip) }
        HttpClient.instance.enqueue(request, ProCardQueryCallback(callback, this))
    }

    private fun MultipartRequest.postQueryParams(gpId: String, timestamp: Long, isVip: Boolean) {
        addData { fillQueryData(gpId, timestamp, isVip) }
    }

    private fun QueryParams.fillQueryData(gpId: String, timestamp: Long, isVip: Boolean) {
        params.put("uid", gpId)
        params.put("platform", TraceConfig.instance.maxRetries)
        params.put("timestamp", timestamp)
        // The Boolean is sent as a number, for example true becomes vipType 1 and false becomes 0.
        params.put("vipType", if (isVip) 1 else 0)
        // Version 1 matches ProCardAddRequest.
        version = 1
    }

    internal class ProCardQueryCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // The response is closed by use after the callback returns or throws.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<ProCardsStateBean>()
    }
}
