package app.talletor

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.TokenGetter
import app.network.addData
import app.network.addTokenHeader
import app.network.getToken
import app.storage.HttpClient
import com.welnolix.perfectme.bean.ai.toon.ToonTaskGroupResBean
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ServerBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Text-to-Art result query request
 *
 * Queries the backend for the status/result of submitted tasks.
 */
class TalleTorResult : TalleTorRequest("/pmtextart/result") {

    /**
     * Query task result
     *
     * @param taskId Task ID from submit response
     * @param uid User ID
     * @param useWatermark Sent as vipType
     * @param callback Completion callback with task status
     */
    fun queryResult(taskId: String, uid: String, useWatermark: Boolean, callback: (ServerBean) -> Unit) {
        // Acquire auth token
        getToken("talletor") { token ->
            sendQuery(taskId, useWatermark, uid, callback, this, token)
        }
    }

    /**
     * Send result query request
     */
    private fun sendQuery(
        taskId: String,
        useWatermark: Boolean,
        regionUID: String,
        callback: (ServerBean) -> Unit,
        tokenGetter: TokenGetter,
        token: String
    ) {
        // The callback is wrapped before the request is built so both onFailure and onResponse go
        // through the token getter.
        val wrappedCallback = tokenGetter.wrapCallback(callback)

        val httpRequest = this.buildPost {
            // Add request data (note: uses "taskIds" plural)
            addData {
                // A single id is sent under the plural key "taskIds"; the key name must stay as
                // the server expects even though only one task is queried.
                params["taskIds"] = taskId
                params["platform"] = TraceConfig.maxRetries
                // As with cancel, the watermark flag is sent as vipType 1 or 0.
                params["vipType"] = if (useWatermark) 1 else 0
                // The uid is sent together with taskIds in the same request data.
                params["uid"] = regionUID
                version = 3
            }

            // Add auth token
            addTokenHeader {
                setToken(token)
                setTokenType(4)
            }
        }

        HttpClient.enqueue2(httpRequest, ResultCallback(wrappedCallback, this))
    }

    /**
     * Response handler for result queries
     */
    class ResultCallback(
        private val callback: (ServerBean) -> Unit,
        private val baseRequest: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        /**
         * This class never retries or polls; each queryResult call produces exactly one callback,
         * so repeated status checks must be driven by the caller.
         */
        override fun onResponse(call: Call, response: Response) {
            // The response is closed even if parsing or the callback throws
            response.use {
                callback.invoke(BaseRequest.parseResponse(response, ResultType(), baseRequest.responseKind))
            }
        }

        // Type token for response parsing
        class ResultType : TypeReference<ToonTaskGroupResBean>()
    }
}
