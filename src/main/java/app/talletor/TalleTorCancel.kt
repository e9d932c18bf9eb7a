package app.talletor

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.TokenGetter
import app.network.addData
import app.network.addOptionalToken
import app.network.getToken
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import com.prilaren.serviceapi.bean.response.ServerBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Text-to-Art cancellation request
 *
 * Cancels a text art generation task.
 */
class TalleTorCancel : TalleTorRequest("/pmtextart/cancel") {

    /**
     * Cancel a text art task
     *
     * @param taskId Task ID to cancel
     * @param useWatermark Sent as vipType
     * @param uid User ID
     * @param callback Completion callback
     */
    fun cancelTask(taskId: String, useWatermark: Boolean, uid: String, callback: (ServerBean) -> Unit) {
        // Acquire auth token (no pre-processing needed)
        getToken("talletor") { token ->
            sendCancel(this, callback, uid, taskId, useWatermark, token)
        }
    }

    /**
     * Send cancellation request
     */
    private fun sendCancel(tokenGetter: TokenGetter, callback: (ServerBean) -> Unit, regionUID: String, taskId: String, useWatermark: Boolean, token: String) {
        // Every outcome, success or failure, reaches the caller through this wrapper.
        val wrappedCallback = tokenGetter.wrapCallback(callback)

        val request = this.buildPost {
            // Add request data
            addData {
                // This request names the platform key "platform", whereas submit sends "pf"; the
                // server expects each name on its own endpoint.
                params["uid"] = regionUID
                params["platform"] = TraceConfig.maxRetries
                params["taskId"] = taskId
                // Watermark choice is sent as vipType, 1 or 0, matching the vt value given at
                // submit time.
                params["vipType"] = if (useWatermark) 1 else 0
                version = 3
            }

            // Uses the addToken shorthand with count 4 instead of the addTokenHeader block used by
            // the other text-art requests.
            addOptionalToken(token, 4)
        }

        HttpClient.enqueue2(request, CancelCallback(wrappedCallback, this))
    }

    /**
     * Response handler for cancellation
     */
    class CancelCallback(
        private val callback: (ServerBean) -> Unit,
        private val baseRequest: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is closed even if parsing or the callback throws
            response.use {
                // The parsed body is typed as ProCardsStateBean, not CommitTaskBean, because
                // cancellation returns card state.
                callback.invoke(BaseRequest.parseResponse(response, CancelResultType(), baseRequest.responseKind))
            }
        }

        // Type token for response parsing
        class CancelResultType : TypeReference<ProCardsStateBean>()
    }
}
