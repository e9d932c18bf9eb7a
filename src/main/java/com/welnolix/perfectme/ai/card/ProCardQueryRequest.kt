/*
 * Posts a card query to "/text-art/q" asynchronously and hands either the parsed QResult bean or
 * an error bean to the caller's callback.
 */
package com.welnolix.perfectme.ai.card

import app.config.TraceConfig
import app.network.data
import app.storage.HttpClient
import com.welnolix.perfectme.bean.ai.server.c.QResult
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ServerBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** query请求 */
class ProCardQueryRequest : PmProCardRequest("/text-art/q", 1) {

	/** 异步发起 query 请求，结果通过 [callback] 返回。 */
	fun sendRequest(uid: String, proUser: Boolean, renewalPackSucc: Boolean, callback: (ServerBean) -> Unit) {
		// The body carries the user id, the VIP flag as 1 or 0, the start-of-day timestamp and the
		// renewal flag as 1 or 0.
		val request = post {
			data {
				put("uid", uid)
				put("platform", TraceConfig.maxRetries)
				put("vipType", if (proUser) 1 else 0)
				put("timestamp", TraceConfig.todayStartMillis)
				put("vipRenewal", if (renewalPackSucc) 1 else 0)
				version = 1
			}
		}
		HttpClient.enqueue2(request, object : Callback {
			override fun onFailure(call: Call, e: IOException) {
				// IO failures are turned into an error bean, so the callback runs in both
				// outcomes.
				val serverBean = toErrorBean(e)
				callback(serverBean)
			}

			override fun onResponse(call: Call, response: Response) {
				// use closes the response after parsing, even if parsing throws.
				response.use {
					val parseResponse = parseResponse(it, object : TypeReference<QResult>() {}, responseKind)
					callback(parseResponse)
				}
			}
		})
	}

}
