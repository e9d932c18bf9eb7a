/*
 * Posts an add-card request to "/pmprocard/text-art/add" with response kind 1 and suspends until
 * it completes. requestAddCard builds a multipart post through buildSyncPost, which fills the
 * post's data in fillAddData. It then enqueues the post on HttpClient with a callback that resumes
 * the coroutine with a ServerBean. That bean is either parsed from the response as a QResult or,
 * on an I/O failure, the error bean made by toErrorBean.
 */
package com.welnolix.perfectme.ai.card

import app.api.BaseRequest
import app.config.TraceConfig
import app.network.MultipartRequest
import app.network.QueryParams
import app.network.addData
import app.storage.HttpClient
import com.welnolix.perfectme.bean.ai.server.c.QResult
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo
import com.prilaren.serviceapi.bean.response.ServerBean
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TalleTorAddRequest : PmProCardRequest("/text-art/add", 1) {


    suspend fun requestAddCard(
        uId: String,
        isVip: Boolean,
        sku: String,
        suite: Int,
        purchaseRecords: List<GPPurchaseFrontendInfo>,
    ): ServerBean {
        // Both onFailure and onResponse resume the continuation once, and the coroutine stays
        // suspended until one of them runs.
        return suspendCoroutine { continuation ->
            HttpClient.enqueue2(
                buildPost { buildSyncPost(uId, isVip, sku, suite, purchaseRecords, this) },
                TalleTorAddResponseCallback({ continuation.resume(it) }, this)
            )
        }
    }

    private fun buildSyncPost(
        uId: String,
        isVip: Boolean,
        sku: String,
        suite: Int,
        purchaseRecords: List<GPPurchaseFrontendInfo>,
        syncPost: MultipartRequest,
    ) {
        syncPost.addData { fillAddData(uId, isVip, sku, suite, purchaseRecords, this) }
    }

    class TalleTorAddResponseCallback(
        private val callback: (ServerBean) -> Unit,
        private val request: BaseRequest,
    ) : Callback {


        override fun onFailure(call: Call, e: IOException) {
            this.callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response once parsing finishes, and also when parseResponse throws.
            response.use { response1 ->
                this.callback.invoke(BaseRequest.parseResponse(response, TalleTorAddQResultType(), request.responseKind))
            }
        }

        class TalleTorAddQResultType : TypeReference<QResult>()
    }


    private fun fillAddData(
        uId: String,
        isVip: Boolean,
        sku: String,
        suit: Int,
        purchaseRecords: List<GPPurchaseFrontendInfo>,
        queryParams: QueryParams,
    ) {
        queryParams.put("uid", uId)
        queryParams.put("platform", TraceConfig.maxRetries)
        queryParams.put("vipType", if (isVip) 1 else 0)
        queryParams.put("sku", sku)
        // The suite argument is sent under the key count and the purchase records under gpd.
        // vipType is 1 for a VIP and 0 otherwise.
        queryParams.put("count", suit)
        queryParams.put("gpd", purchaseRecords)
        queryParams.version = 1
    }

}
