/*
 * Queries a task's state at the /pm-cydelin/stage endpoint. queryTaskState first obtains a token,
 * then builds a POST with taskId, version 3 and the token with type 4, and enqueues it.
 * TaskResponseCallback gives the caller either an error bean built from the IOException or the
 * body parsed as TaskStateBean.
 */
package app.cydelin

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

class CydeLinStage : ApiSubRequest("/pm-cydelin/stage") {
    class TaskResponseCallback(
        private val callback: (Any?) -> Unit,
        private val request: BaseRequest,
    ) : Callback {
        override fun onFailure(
            call: Call,
            e: IOException
        ) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(
            call: Call,
            response: Response
        ) {
            // use closes the response even when parsing throws.
            response.use {
                // responseKind comes from ApiSubRequest's mode, which is 0 here because none is
                // passed.
                val result = BaseRequest.parseResponse(it, object : TypeReference<TaskStateBean>() {}, request.responseKind)
                callback.invoke(result)
            }
        }
    }

    fun queryTaskState(
        taskId: String,
        callback: (Any?) -> Unit
    ) {
        getToken("cydelin") { accessToken ->
            val wrapCallback = wrapCallback(callback)
            val post = post {
                data {
                    params["taskId"] = taskId
                    version = 3
                }
                token {
                    token = accessToken
                    tokenType = 4
                }
            }
            HttpClient.instance.enqueue2(post, TaskResponseCallback(wrapCallback, this@CydeLinStage))
        }
    }
}
