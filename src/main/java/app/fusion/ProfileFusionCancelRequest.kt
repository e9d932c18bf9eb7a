/*
 * Cancels a profile-fusion task, with the request sent only after a token for "ai_profile" is
 * obtained. cancelProCard asks getToken for the token, and its block runs requestWithToken. That
 * function wraps the caller's callback, builds a multipart POST from fillCancelData plus an
 * optional token of type 4, and enqueues it. ProfileFusionCancelCallback maps failures to the
 * error bean and parses responses as ProCardsStateBean.
 */
package app.fusion

import app.api.BaseRequest
import app.api.SubPathRequest
import app.config.TraceConfig
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.TokenGetter
import app.network.addData
import app.network.addOptionalToken
import app.network.getToken
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProfileFusionCancelRequest : SubPathRequest(SUB_PATH) {
    /**
     * The HTTP call starts only inside the getToken block, so no request is made until that block
     * runs with a token.
     */
    fun cancelProCard(taskId: String, isVip: Boolean, gpId: String, callback: (Any?) -> Unit) {
        getToken("ai_profile") {
            requestWithToken(callback, gpId, taskId, isVip, it)
        }
    }

    private fun TokenGetter.requestWithToken(callback: (Any?) -> Unit, gpId: String, taskId: String, isVip: Boolean, token: String) {
        // Shadows the parameter, so only the wrapped callback reaches ProfileFusionCancelCallback.
        val callback = wrapCallback(callback)
        val request = buildPost { postCancelParams(token, gpId, taskId, isVip) }
        // Passes the outer request, not the TokenGetter receiver, so the error beans and
        // responseKind come from this class.
        HttpClient.instance.enqueue(request, ProfileFusionCancelCallback(callback, this@ProfileFusionCancelRequest))
    }

    private fun MultipartRequest.postCancelParams(token: String, gpId: String, taskId: String, isVip: Boolean) {
        addData { fillCancelData(gpId, taskId, isVip) }
        // The token is attached after the data fields, with token type 4.
        addOptionalToken(token, 4)
    }

    private fun QueryParams.fillCancelData(gpId: String, taskId: String, isVip: Boolean) {
        params.put("uid", gpId)
        params.put("platform", TraceConfig.instance.maxRetries)
        params.put("taskId", taskId)
        params.put("vipType", if (isVip) 1 else 0)
        // Version 3, like the other profile-fusion requests, versus 1 for the pro-card ones.
        version = 3
    }

    internal class ProfileFusionCancelCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // Parsed as ProCardsStateBean, the same target as the pro-card requests.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<ProCardsStateBean>()
    }

    companion object {
        private const val SUB_PATH = "/profile-fusion/cancel"
    }
}
