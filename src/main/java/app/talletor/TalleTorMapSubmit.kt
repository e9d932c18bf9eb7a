/*
 * Posts a caller-built map to the same submit path as TalleTorSubmit and hands back a parsed
 * CommitTaskBean or an error bean. submitMap first obtains a token for "talletor", and only then
 * does postWithToken build the POST from network info, the map, version 3 and the token, and
 * enqueue it. MapSubmitCallback turns the network outcome into one call of the caller's callback:
 * an error bean on failure, or the parsed body on a response.
 */
package app.talletor

import app.api.BaseRequest
import app.network.TokenGetter
import app.network.addNetworkInfo
import app.network.data
import app.network.getToken
import app.network.token
import app.network.addAll
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import app.storage.HttpClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Shares its path with TalleTorSubmit but sends only what the caller supplies in the map, without
 * the fixed fields TalleTorSubmit adds.
 */
class TalleTorMapSubmit : TalleTorRequest("/pmtextart/asubmit") {

    fun submitMap(param: MutableMap<String, Any?>, callback: Function1<Any, Unit>) {
        getToken("talletor") { tokenKey ->
            postWithToken(callback, param, this, tokenKey)
        }
    }

    private fun postWithToken(callback: Function1<Any, Unit>, param: MutableMap<String, Any?>, scope: TokenGetter, tokenKey: String) {
        // The wrapped callback, not the raw one, is what MapSubmitCallback invokes on both
        // outcomes.
        val wrappedCallback = scope.wrapCallback(callback)
        val request = post {
            addNetworkInfo()
            data {
                addAll(param)
                version = 3
            }
            token {
                this.token = tokenKey
                tokenType = 4
            }
        }
        // The request itself is passed as baseRequest so the handler can build error beans and
        // read responseKind from it.
        HttpClient.enqueue(request, MapSubmitCallback(wrappedCallback, this))
    }

    class MapSubmitResultType : TypeReference<CommitTaskBean>()

    class MapSubmitCallback(
        private val callback: Function1<Any, Unit>,
        private val baseRequest: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                callback.invoke(
                    BaseRequest.parseResponse(
                        response,
                        MapSubmitResultType(),
                        baseRequest.responseKind
                    )
                )
            }
        }
    }
}
