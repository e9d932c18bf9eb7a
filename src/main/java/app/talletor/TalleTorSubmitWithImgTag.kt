/*
 * Sends the same text-to-art submission as TalleTorSubmit2, to the same endpoint and with the same
 * fixed fields, and adds an image tag URL to the form data when one is given. submit screens the
 * prompt and fetches a token, and requestWithToken then builds and enqueues the POST.
 * SubmitWithImgTagCallback maps a failure or a response to a ServerBean, parsing the body as a
 * CommitTaskBean.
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
 * Text-to-Art submission with image tag support
 *
 * Similar to TalleTorSubmit2 but includes imgTagUrl parameter.
 */
class TalleTorSubmitWithImgTag : TalleTorRequest("/pmtextart/asubmit") {

    /**
     * Same contract as TalleTorSubmit2.submit, including the unused gpd argument; the only
     * difference is the optional imgTagUrl field.
     */
    fun submit(
        prompt: String?,
        imgTagUrl: String?,    // Optional image tag URL
        uid: String,
        useWatermark: Boolean,
        style: Int,
        gpd: List<Any>,
        bodyParams: Map<String, Any?>,
        callback: (ServerBean) -> Unit
    ) {
        // Validation happens before the token fetch, so an empty prompt costs no network call and
        // yields the error code -102.
        if (prompt.isNullOrEmpty()) {
            callback.invoke(ServerBean.generateErrorBean(-102))
            return
        }

        getToken("talletor") { token ->
            requestWithToken(
                this, callback, uid, prompt, imgTagUrl, useWatermark,
                style, bodyParams, token
            )
        }
    }

    private fun requestWithToken(
        tokenGetter: TokenGetter,
        callback: (ServerBean) -> Unit,
        uid: String,
        prompt: String,
        imgTagUrl: String?,
        useWatermark: Boolean,
        style: Int,
        bodyParams: Map<String, Any?>,
        token: String
    ) {
        // Both callback paths in the handler call this wrapped form, never the raw callback.
        val wrappedCallback = tokenGetter.wrapCallback(callback)

        val request = this.buildPost {
            // Build request data with optional imgTagUrl
            addNetworkInfo()
            addData {
                params["uid"] = uid
                params["promptImg"] = prompt

                // Add image tag URL if provided
                if (imgTagUrl != null) {
                    // A null imgTagUrl leaves the key out entirely, while an empty string is still
                    // sent.
                    params["imgTagUrl"] = imgTagUrl
                }

                params["pf"] = TraceConfig.maxRetries
                params["vt"] = if (useWatermark) 1 else 0
                params["ct"] = style
                params["consumeCount"] = 1
                // Extra fields from bodyParams go in after the fixed ones and after imgTagUrl.
                addAll(bodyParams)
                version = 3
            }

            addTokenHeader {
                setToken(token)
                setTokenType(4)
            }
        }

        // The request is enqueued rather than executed, so requestWithToken returns before any
        // response arrives.
        HttpClient.enqueue2(request, SubmitWithImgTagCallback(wrappedCallback, this))
    }

    class SubmitWithImgTagCallback(
        private val callback: (ServerBean) -> Unit,
        private val baseRequest: BaseRequest
    ) : Callback {

        /**
         * Transport errors become an error bean from the request's toErrorBean, so the caller gets
         * a ServerBean on every path.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is closed even if parsing or the callback throws
            response.use {
                // responseKind comes from this request, which is 0 because no kind is passed to
                // TalleTorRequest.
                callback.invoke(BaseRequest.parseResponse(response, SubmitWithImgTagResultType(), baseRequest.responseKind))
            }
        }

        class SubmitWithImgTagResultType : TypeReference<CommitTaskBean>()
    }
}
