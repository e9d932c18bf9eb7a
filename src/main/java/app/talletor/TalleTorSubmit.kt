/*
 * Submits a prompt image with fixed task fields plus extra caller fields and returns the parsed
 * CommitTaskBean. submit rejects an empty prompt image at once; otherwise it waits for a
 * "talletor" token, then builds and enqueues the POST in postWithToken. SubmitCallback maps a
 * transport failure to an error bean and a response to the parsed result, and both go through the
 * caller's callback.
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
import com.prilaren.serviceapi.bean.response.ServerBean
import app.config.TraceConfig
import app.storage.HttpClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TalleTorSubmit : TalleTorRequest("/pmtextart/asubmit") {

    fun submit(
        promptImg: String?,
        uid: String,
        vt: Boolean,
        ct: Int,
        gpd: MutableList<Any>,
        bodyParams: MutableMap<String, Any?>,
        callback: Function1<Any, Unit>
    ) {
        // Without a prompt image nothing is sent; the caller gets error -102
        if (promptImg.isNullOrEmpty()) {
            callback.invoke(ServerBean.generateErrorBean(-102))
            return
        }

        // Inside the block promptImg is already smart-cast to a non-null String, which
        // postWithToken requires.
        getToken("talletor") { tokenKey ->
            postWithToken(callback, uid, promptImg, vt, ct, bodyParams, this, tokenKey)
        }
    }

    private fun postWithToken(callback: Function1<Any, Unit>, uid: String, promptImg: String, vt: Boolean, ct: Int, bodyParams: MutableMap<String, Any?>, scope: TokenGetter, tokenKey: String) {
        val wrappedCallback = scope.wrapCallback(callback)
        val request = post {
            addNetworkInfo()
            data {
                params["uid"] = uid
                params["promptImg"] = promptImg
                params["pf"] = TraceConfig.maxRetries
                // The flag is sent as a number: vt = true gives 1, false gives 0.
                params["vt"] = if (vt) 1 else 0
                params["ct"] = ct
                params["consumeCount"] = 1
                // bodyParams is added after the fixed fields, so whether a key like "uid" in it
                // replaces the fixed value depends on how addAll treats existing keys.
                addAll(bodyParams)
                version = 3
            }
            token {
                this.token = tokenKey
                tokenType = 4
            }
        }
        // The request itself is passed as baseRequest, so failures and parsing use this request's
        // toErrorBean and responseKind.
        HttpClient.enqueue(request, SubmitCallback(wrappedCallback, this))
    }

    class SubmitResultType : TypeReference<CommitTaskBean>()

    class SubmitCallback(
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
                        SubmitResultType(),
                        baseRequest.responseKind
                    )
                )
            }
        }
    }
}
