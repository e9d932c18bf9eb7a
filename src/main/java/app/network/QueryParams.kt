/*
 * Gathers key-value pairs that toQueryString turns into JSON, with version kept apart from the
 * pairs.
 */
package app.network

import app.util7.JsonUtils.toJson

class QueryParams {

    val params = mutableMapOf<String, Any?>()

    var version: Int = 0

    fun put(key: String, value: Any?) {
        params[key] = value
    }

    fun toQueryString(): String {
        return params.toJson()
    }

}
