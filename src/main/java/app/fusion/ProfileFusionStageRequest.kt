/*
 * Polls the stage of a profile-fusion task, with the request sent only after a token for
 * "ai_profile" is obtained. fetchTaskState asks getToken for the token and then calls
 * requestWithToken. That function wraps the callback, builds a multipart POST whose data holds
 * taskId at version 3 and whose token header has type 4, and enqueues it.
 * ProfileFusionStageCallback maps failures to the error bean and parses responses as
 * TaskStateBean.
 */
package app.fusion

import app.api.BaseRequest
import app.api.SubPathRequest
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.TokenGetter
import app.network.TokenParams
import app.network.addData
import app.network.addTokenHeader
import app.network.getToken
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.TaskStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProfileFusionStageRequest : SubPathRequest(SUB_PATH) {
    /**
     * Asynchronous, so every result arrives through the callback and nothing is returned.
     */
    fun fetchTaskState(taskId: String, callback: (Any?) -> Unit) {
        getToken("ai_profile") {
            requestWithToken(callback, taskId, it)
        }
    }

    private fun TokenGetter.requestWithToken(callback: (Any?) -> Unit, taskId: String, token: String) {
        // From here on, callback means the wrapped version returned by wrapCallback.
        val callback = wrapCallback(callback)
        val request = buildPost { postTaskIdBody(taskId, token) }
        // this@ProfileFusionStageRequest supplies toErrorBean and responseKind to the callback
        // instead of the TokenGetter receiver.
        HttpClient.instance.enqueue(request, ProfileFusionStageCallback(callback, this@ProfileFusionStageRequest))
    }

    private fun MultipartRequest.postTaskIdBody(taskId: String, token: String) {
        addData { fillTaskId(taskId) }
        addTokenHeader { fillTokenData(token) }
    }

    private fun QueryParams.fillTaskId(taskId: String) {
        // Singular key taskId, unlike the result request's taskIds.
        params.put("taskId", taskId)
        version = 3
    }

    private fun TokenParams.fillTokenData(token: String) {
        // The explicit this. separates the property from the parameter of the same name.
        this.token = token
        tokenType = 4
    }

    internal class ProfileFusionStageCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // Parsed as TaskStateBean, and the response is closed by use.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<TaskStateBean>()
    }

    companion object {
        private const val SUB_PATH = "/profile-fusion/stage"
    }
}
