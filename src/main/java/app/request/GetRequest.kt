/*
 * Builds a plain GET request from the header builder's Request.Builder.
 */
package app.request

import app.api.HeaderBuilder
import okhttp3.Request

class GetRequest(request: Request.Builder) : HeaderBuilder(request) {

    override fun createRequest(builder: Request.Builder): Request {
        return builder.get().build()
    }

}
