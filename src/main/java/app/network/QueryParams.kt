package app.network

import app.common.JsonUtils

class QueryParams {

    val params = mutableMapOf<String, Any>()

    var version: Int = 0

    /**
     * Member extension, usable as "key".put(value) inside a QueryParams scope.
     */
    fun String.put(value: Any) {
        params[this] = value
    }

    fun toQueryString(): String {
        return JsonUtils.toJson(params)
    }

}
