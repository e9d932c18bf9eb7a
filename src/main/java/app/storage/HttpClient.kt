/*
 * Shares one lazily built OkHttp client with 60-second connect, read and write timeouts, and
 * queues requests on it asynchronously.
 */
package app.storage

import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpClient {
    private val client: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
            .apply {
                // At most eight calls run at once; further enqueued calls wait in the dispatcher.
                dispatcher.maxRequests = 8
            }
    }

    fun enqueue2(request: Request, callback: Callback) {
        client.newCall(request).enqueue(callback)
    }

    @JvmStatic
    val instance: HttpClient
        get() = this

    /**
     * enqueue and enqueueGet both just forward to enqueue2.
     */
    fun enqueue(request: Request, callback: Callback) = enqueue2(request, callback)

    fun enqueueGet(request: Request, callback: Callback) = enqueue2(request, callback)
}
