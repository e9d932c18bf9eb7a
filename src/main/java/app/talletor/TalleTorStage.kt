/*
 * Asks the stage path about one task and delivers the result, parsed as AiToonTaskStateBean, to
 * the caller. The token is fetched first, and the POST is built and enqueued only in its callback,
 * so nothing is sent before a token exists. Unlike the submit requests, the body carries just
 * taskId and version 3, without network info.
 */
package app.talletor

import app.api.BaseRequest
import app.network.TokenGetter
import app.network.data
import app.network.getToken
import app.network.token
import com.welnolix.perfectme.bean.ai.toon.AiToonTaskStateBean
import com.fasterxml.jackson.core.type.TypeReference
import app.storage.HttpClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TalleTorStage : TalleTorRequest("/pmtextart/stage") {

    fun submitStage(taskId: String, callback: Function1<Any, Unit>) {
        getToken("talletor") { tokenKey ->
            postWithToken(callback, taskId, this, tokenKey)
        }
    }

    private fun postWithToken(callback: Function1<Any, Unit>, taskId: String, scope: TokenGetter, tokenKey: String) {
        val wrappedCallback = scope.wrapCallback(callback)
        val request = post {
            data {
                params["taskId"] = taskId
                version = 3
            }
            token {
                this.token = tokenKey
                tokenType = 4
            }
        }
        HttpClient.enqueue(request, StageCallback(wrappedCallback, this))
    }

    /**
     * Subclassing TypeReference keeps the generic target type available at runtime for parsing.
     */
    class StageStateType : TypeReference<AiToonTaskStateBean>()

    class StageCallback(
        private val callback: Function1<Any, Unit>,
        private val baseRequest: BaseRequest
    ) : Callback {
        /**
         * Transport failures reach the caller through the same callback, converted by toErrorBean.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback.invoke(baseRequest.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after parsing, even when parseResponse throws.
            response.use {
                callback.invoke(
                    BaseRequest.parseResponse(
                        response,
                        StageStateType(),
                        baseRequest.responseKind
                    )
                )
            }
        }
    }
}
