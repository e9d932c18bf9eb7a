package app.api

import okhttp3.Request

/**
 * Collects the headers of one request on the prepared builder; the subclass decides the method
 * and body in createRequest.
 */
abstract class HeaderBuilder(private val requestBuilder: Request.Builder) {

    fun addHeader(name: String, value: String) {
        // addHeader keeps earlier values of the same name rather than replacing them.
        requestBuilder.addHeader(name, value)
    }

    abstract fun createRequest(builder: Request.Builder): Request

    fun build(): Request = createRequest(requestBuilder)
}
