/*
 * Submits a text-to-art task and delivers the outcome to a caller-supplied callback as a
 * ServerBean. submit validates the prompt, then obtains a token and passes everything to
 * requestWithToken. That method builds a POST carrying network info, the form fields and a token
 * header, and enqueues it on HttpClient. SubmitCallback turns either an I/O failure or the HTTP
 * response into the bean, parsing the body as a CommitTaskBean.
 */
package app.talletor

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.TokenGetter
import app.network.addAll
import app.network.addData
import app.network.addNetworkInfo
import app.network.addTokenHeader
import app.network.getToken
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.CommitTaskBean
import com.prilaren.serviceapi.bean.response.ServerBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Text-to-Art submission request
 */
class TalleTorSubmit2 : TalleTorRequest("/pmtextart/asubmit") {

    /**
     * A null or empty prompt never reaches the network: the callback gets an error bean at once
     * and no token is requested.
     */
    fun submit(
        prompt: String?,
        uid: String,
        useWatermark: Boolean,  // sent as "vt"
        style: Int,             // sent as "ct"
        gpd: List<Any>,
        bodyParams: Map<String, Any?>,
        callback: (ServerBean) -> Unit
    ) {
        // Validate required parameter
        if (prompt.isNullOrEmpty()) {
            callback.invoke(ServerBean.generateErrorBean(-102))
            return
        }

        // Acquire auth token
        getToken("talletor") { token ->
            requestWithToken(
                this, callback, uid, prompt, useWatermark, style,
                bodyParams, token
            )
        }
    }

    /**
     * Execute authenticated request
     */
    private fun requestWithToken(
        tokenGetter: TokenGetter,
        callback: (ServerBean) -> Unit,
        uid: String,
        prompt: String,
        useWatermark: Boolean,
        style: Int,
        bodyParams: Map<String, Any?>,
        token: String
    ) {
        val wrappedCallback = tokenGetter.wrapCallback(callback)

        val request = this.buildPost {
            // Build request data (includes UID)
            addNetworkInfo()
            addData {
                params["uid"] = uid
                // prompt is non-null here because the isNullOrEmpty check in submit smart-casts it
                // before the call.
                params["promptImg"] = prompt
                params["pf"] = TraceConfig.maxRetries
                // true becomes 1 and false becomes 0.
                params["vt"] = if (useWatermark) 1 else 0
                params["ct"] = style
                params["consumeCount"] = 1
                // Caller-supplied fields are added after the fixed ones, in the same data block.
                addAll(bodyParams)
                version = 3
            }

            // Add auth token
            addTokenHeader {
                setToken(token)
                // Token type 4 is the same value the cancel and result requests use.
                setTokenType(4)
            }
        }

        // The request object itself is passed so the handler can use its toErrorBean and
        // responseKind, which is 0 because no kind is given to TalleTorRequest.
        HttpClient.enqueue2(request, SubmitCallback(wrappedCallback, this))
    }

    /**
     * Response handler for submission
     */
    class SubmitCallback(
        private val callback: (ServerBean) -> Unit,
        private val baseRequest: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is closed even if parsing or the callback throws
            response.use {
                callback.invoke(BaseRequest.parseResponse(response, SubmitResultType(), baseRequest.responseKind))
            }
        }

        // Type token for response parsing
        class SubmitResultType : TypeReference<CommitTaskBean>()
    }
}
