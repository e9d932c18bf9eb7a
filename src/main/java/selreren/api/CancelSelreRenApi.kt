/*
 * Sends a cancel request for an enhancement task to /pmpicenhance/cancel. cancel first fetches a
 * token. It then builds a POST with the task id, user id and VIP flag, and enqueues it.
 * CancelCallback hands the caller's callback either the result of toErrorBean for an IOException
 * or a ProCardsStateBean parsed with the api's responseKind.
 */
package selreren.api

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.addOptionalToken
import app.network.data
import app.network.getToken
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CancelSelreRenApi : SelreRenApi("/pmpicenhance/cancel") {

    /**
     * The callback receives Any?, so callers must check whether they got a ProCardsStateBean or
     * the toErrorBean result.
     */
    fun cancel(
        taskId: String,
        vip: Boolean,
        gpId: String,
        callback: Function1<Any?, Unit>
    ) {
        getToken("selreren") { tokenValue ->
            val safeCallback = wrapCallback(callback)
            val request = post {
                data {
                    params["uid"] = gpId
                    params["pf"] = TraceConfig.maxRetries
                    params["taskId"] = taskId
                    // vip true is sent as 1, false as 0.
                    params["vipType"] = if (vip) 1 else 0
                    version = 3
                }
                addOptionalToken(tokenValue, 4)
            }
            HttpClient.enqueue2(request, CancelCallback(safeCallback, this@CancelSelreRenApi))
        }
    }

    private class CancelCallback(
        private val callback: Function1<Any?, Unit>,
        private val request: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response once the callback returns, even if parsing throws.
            response.use {
                callback(
                    BaseRequest.parseResponse(
                        response,
                        CancelResponseType(),
                        request.responseKind
                    )
                )
            }
        }

        private class CancelResponseType : TypeReference<ProCardsStateBean>()
    }

}
