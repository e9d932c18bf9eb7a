/*
 * Asks "/pmprocard/text-art/free/a" for a free card with response kind 1 and reports the result
 * through a callback the caller passes in, with no suspending. requestFreeCard builds the post
 * through buildFreePost and fillFreeData and enqueues it on HttpClient. The callback receives
 * either a ServerBean parsed as a QResult or, on an I/O failure, the request's error bean.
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
import com.prilaren.serviceapi.bean.response.ServerBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TalleTorFreeRequest : PmProCardRequest("/text-art/free/a", 1) {


    fun requestFreeCard(
        uid: String,
        isVip: Boolean,
        type: Int,
        callback: (ServerBean) -> Unit,
    ) {
        HttpClient.enqueue2(buildPost { buildFreePost(uid, isVip, type, this) },
            TalleTorFreeResponseCallback(callback, this))
    }

    private fun buildFreePost(uId: String, isVip: Boolean, purchaseStatus: Int, syncPost: MultipartRequest) {
        syncPost.addData { fillFreeData(uId, isVip,purchaseStatus, this) }
    }

    class TalleTorFreeResponseCallback(
        private val callback: (ServerBean) -> Unit,
        private val request: BaseRequest,
    ) : Callback {


        override fun onFailure(call: Call, e: IOException) {
            this.callback(request.toErrorBean(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after parsing, and parseResponse gets the card type as its
            // response kind.
            response.use { response1->
                this.callback.invoke(BaseRequest.parseResponse(response, TalleTorFreeQResultType(), request.responseKind))
            }

        }

        class TalleTorFreeQResultType : TypeReference<QResult>()
    }


    private fun fillFreeData(
        uId: String,
        isVip: Boolean,
        type: Int,
        queryParams: QueryParams,
    ) {
        // Unlike the add request, this sends the current date as dateStr and the type argument, in
        // place of sku, count and purchase records.
        queryParams.put("uid", uId)
        queryParams.put("platform", TraceConfig.maxRetries)
        queryParams.put("vipType", if (isVip) 1 else 0)
        queryParams.put("dateStr", TraceConfig.getCurrentDate())
        queryParams.put("type", type)
        queryParams.version = 1
    }

    companion object {
    }
}
