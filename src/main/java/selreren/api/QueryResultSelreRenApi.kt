/*
 * Fetches the results of an enhancement task from /pmpicenhance/result. queryResult gets a token,
 * posts the task id and enqueues the request. QueryResultCallback passes the caller either the
 * toErrorBean result for an IOException or a TaskResGroupBean parsed with the api's responseKind.
 */
package selreren.api

import app.api.BaseRequest
import app.network.data
import app.network.getToken
import app.network.token
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.TaskResGroupBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class QueryResultSelreRenApi : SelreRenApi("/pmpicenhance/result") {

    fun queryResult(taskId: String, callback: Function1<Any?, Unit>) {
        getToken("selreren") { tokenValue ->
            val safeCallback = wrapCallback(callback)
            val request = post {
                data {
                    // The single id goes out under the key taskIds, unlike the taskId key used by
                    // the stage and cancel calls.
                    params["taskIds"] = taskId
                    version = 3
                }
                token {
                    setToken(tokenValue)
                    setTokenType(4)
                }
            }
            HttpClient.enqueue2(request, QueryResultCallback(safeCallback, this@QueryResultSelreRenApi))
        }
    }

    private class QueryResultCallback(
        private val callback: Function1<Any?, Unit>,
        private val request: BaseRequest
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response once the callback has run, even when parsing throws.
            response.use {
                callback(
                    BaseRequest.parseResponse(
                        response,
                        QueryResultResponseType(),
                        request.responseKind
                    )
                )
            }
        }

        private class QueryResultResponseType : TypeReference<TaskResGroupBean>()
    }

}
