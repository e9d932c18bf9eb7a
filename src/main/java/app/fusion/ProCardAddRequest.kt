/*
 * Sends a multipart POST to the pro-card add endpoint for a purchase and passes the outcome to a
 * caller callback. addProCard builds the body in two extension steps: postAddParams wraps the data
 * section, and fillAddData fills it. It then enqueues the request on the shared HttpClient.
 * ProCardAddCallback maps transport failures to the request's error bean and maps responses to
 * whatever parseResponse yields for a ProCardsStateBean target.
 */
package app.fusion

import app.api.BaseRequest
import app.api.ClientRequest
import app.billing.ApiRequestParams
import app.config.TraceConfig
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.addData
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ProCardAddRequest : ClientRequest() {
    override val url: String
        get() = ClientRequest.baseUrl() + "/pmprocard/muscle/add"

    override val responseKind: Int
        get() = 1

    /**
     * Returns right after enqueueing, and the callback later receives either an error bean or the
     * parsed response as Any.
     */
    fun addProCard(purchaseInfo: GPPurchaseFrontendInfo, gpId: String, callback: Function1<Any, Unit>) {
        val request = buildPost { postAddParams(gpId, purchaseInfo) }
        HttpClient.instance.enqueue(request, ProCardAddCallback(callback, this))
    }

    private fun MultipartRequest.postAddParams(gpId: String, purchaseInfo: GPPurchaseFrontendInfo) {
        addData { fillAddData(gpId, purchaseInfo) }
    }

    private fun QueryParams.fillAddData(gpId: String, purchaseInfo: GPPurchaseFrontendInfo) {
        params.put("uid", gpId)
        params.put("platform", TraceConfig.instance.maxRetries)
        params.put("count", 1)
        params.put("sku", purchaseInfo.sku)
        // uid and pfid both carry the same gpId.
        params.put("pfid", gpId)
        // Purchase details are flattened into one string by ApiRequestParams.toGpdString.
        params.put("gpd", ApiRequestParams.toGpdString(purchaseInfo))
        // Data version 1, shared with the query request; the profile-fusion requests use 3.
        version = 1
    }

    internal class ProCardAddCallback(
        private val callback: Function1<Any, Unit>,
        private val request: BaseRequest
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(request.toErrorBean(e))
        }

        /**
         * use closes the response even if parsing or the callback throws.
         */
        override fun onResponse(call: Call, response: Response) {
            response.use {
                // responseKind comes from the outer request, which is 1 here.
                callback(BaseRequest.parseResponse(it, Type(), request.responseKind))
            }
        }

        internal class Type : TypeReference<ProCardsStateBean>()
    }
}
