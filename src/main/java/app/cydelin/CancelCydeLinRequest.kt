/*
 * Sends a cancel request for a submitted task. cancelTask first obtains a token through
 * startTokenGet and wraps the caller's callback with the token getter. It then builds a POST with
 * the task fields and the optional token and enqueues it. CancelCallback hands the callback either
 * an error bean or a parsed ProCardsStateBean.
 */
package app.cydelin

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.addData
import app.network.addOptionalToken
import app.network.startTokenGet
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CancelCydeLinRequest : ApiSubRequest("/pm-cydelin/cancel") {

    fun cancelTask(taskId: String, vip: Boolean, gpId: String, callback: (Any?) -> Unit) {
        startTokenGet("cydelin") { tokenGetter, token ->
            val wrapped = tokenGetter.wrapCallback(callback)
            val err = buildPost {
                addData {
                    params["uid"] = gpId
                    // The value of TraceConfig.instance.maxRetries is what gets sent under "pf".
                    params["pf"] = TraceConfig.instance.maxRetries
                    params["taskId"] = taskId
                    params["vipType"] = if (vip) 1 else 0
                    version = 3
                }
                addOptionalToken(token, 4)
            }
            HttpClient.instance.enqueue2(err, CancelCallback(wrapped, this))
        }
    }

    private class CancelCallback constructor(
        private val callback: (Any?) -> Unit,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Failures go through the same callback, so the caller receives an Any? and must check
            // its type.
            callback(request.toErrorBean(e))
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // use closes the response once the callback returns or parsing throws.
            response.use {
                callback(BaseRequest.parseResponse(response, CancelResponseType(), request.responseKind))
            }
        }

        private class CancelResponseType : TypeReference<ProCardsStateBean?>()
    }
}
