/*
 * Fetches the results of a profile-fusion task once a token for "ai_profile" is available.
 * queryTaskResult asks getToken for the token and continues in requestWithToken. That function
 * wraps the callback and posts a multipart body: postTaskBody adds the data section from
 * fillTaskIds and a token header from fillTokenData. ProfileFusionResultCallback parses responses
 * as TaskResGroupBean and turns IOExceptions into the request's error bean.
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
import com.prilaren.serviceapi.bean.response.TaskResGroupBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProfileFusionResultRequest : SubPathRequest(SUB_PATH) {

    /**
     * No request is sent until getToken runs its block with a token.
     */
    fun queryTaskResult(taskId: String, callback: (Any?) -> Unit) {
        getToken("ai_profile") {
            requestWithToken(callback, taskId, it)
        }
    }

    private fun TokenGetter.requestWithToken(callback: (Any?) -> Unit, taskId: String, token: String) {
        // The wrapped callback replaces the caller's one for the rest of this function.
        val callback = wrapCallback(callback)
        val request = buildPost { postTaskBody(taskId, token) }
        HttpClient.instance.enqueue(request, ProfileFusionResultCallback(callback, this@ProfileFusionResultRequest))
    }

    private fun MultipartRequest.postTaskBody(taskId: String, token: String) {
        addData { fillTaskIds(taskId) }
        // Unlike the cancel request, the token goes in a token header block here rather than
        // through addOptionalToken.
        addTokenHeader { fillTokenData(token) }
    }

    private fun QueryParams.fillTaskIds(taskId: String) {
        // taskId is sent unchanged under the key taskIds.
        params.put("taskIds", taskId)
        version = 3
    }

    private fun TokenParams.fillTokenData(token: String) {
        // this. is needed because the parameter has the same name as the property.
        this.token = token
        tokenType = 4
    }

    internal class ProfileFusionResultCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // Parsed as TaskResGroupBean, and use closes the response afterwards.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<TaskResGroupBean>()
    }

    companion object {
        private const val SUB_PATH = "/profile-fusion/result"
    }
}
