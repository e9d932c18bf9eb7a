/*
 * Asks /pmpicenhance/stage for the current stage of an enhancement task. queryStage obtains a
 * token, posts the task id with version 3 and a type 4 token, and enqueues the call.
 * QueryStageCallback hands the caller either the toErrorBean result for an IOException or the
 * parsed reply.
 */
package selreren.api

import app.api.BaseRequest
import app.network.data
import app.network.getToken
import app.network.token
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.TaskStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class QueryStageSelreRenApi : SelreRenApi("/pmpicenhance/stage") {

    /**
     * The callback's argument is Any?, so callers must test whether they got a TaskStateBean or
     * the toErrorBean result.
     */
    fun queryStage(taskId: String, callback: Function1<Any?, Unit>) {
        getToken("selreren") { tokenValue ->
            val safeCallback = wrapCallback(callback)
            val request = post {
                data {
                    params["taskId"] = taskId
                    version = 3
                }
                token {
                    setToken(tokenValue)
                    setTokenType(4)
                }
            }
            // The reply is parsed as TaskStateBean, with the response kind set by SelreRenApi.
            HttpClient.enqueue2(request, QueryStageCallback(safeCallback, this@QueryStageSelreRenApi))
        }
    }

    private class QueryStageCallback(
        private val callback: Function1<Any?, Unit>,
        private val request: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after the callback, even if parsing fails.
            response.use {
                callback(
                    BaseRequest.parseResponse(
                        response,
                        QueryStageResponseType(),
                        request.responseKind
                    )
                )
            }
        }

        private class QueryStageResponseType : TypeReference<TaskStateBean>()
    }

}
