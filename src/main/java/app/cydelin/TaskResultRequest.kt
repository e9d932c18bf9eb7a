/*
 * Fetches the result of a task. queryResult obtains a token via startTokenGet and wraps the
 * caller's callback with the token getter. It builds a POST carrying the task id, user, platform
 * value and VIP flag, plus a token header of type 4, and enqueues it. ResultCallback delivers
 * either an error bean or a parsed TaskResGroupBeanWithProcards to the wrapped callback.
 */
package app.cydelin

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.addData
import app.network.addTokenHeader
import app.network.startTokenGet
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.TaskResGroupBeanWithProcards
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TaskResultRequest : ApiSubRequest("/pm-cydelin/result") {
    fun queryResult(
        taskId: String,
        uid: String,
        vip: Boolean,
        callback: (Any?) -> Unit
    ) {
        startTokenGet("cydelin") { tokenGetter, token ->
            val wrapped = tokenGetter.wrapCallback(callback)
            val err = buildPost {
                addData {
                    // A single task id is sent under the plural key "taskIds".
                    params["taskIds"] = taskId
                    params["uid"] = uid
                    params["platform"] = TraceConfig.instance.maxRetries
                    // VIP is encoded as 1 and non-VIP as 0.
                    params["vipType"] = if (vip) 1 else 0
                    version = 3
                }
                addTokenHeader {
                    this.token = token
                    tokenType = 4
                }
            }
            HttpClient.instance.enqueue2(err, ResultCallback(wrapped, this))
        }
    }

    private class ResultCallback constructor(
        private val callback: (Any?) -> Unit,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // The response is closed once the callback returns or parsing throws. The bean is
            // typed Any?, so callers must tell an error from a result themselves.
            response.use {
                val bean = BaseRequest.parseResponse(
                    response,
                    ResultResponseType(),
                    request.responseKind
                )
                callback(bean)
            }
        }

        private class ResultResponseType : TypeReference<TaskResGroupBeanWithProcards?>()
    }
}
