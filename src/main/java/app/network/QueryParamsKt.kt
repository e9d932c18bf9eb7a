/*
 * addAll puts each entry in turn, overwriting earlier keys. addData sends the JSON as the "data"
 * form field, encoded by the block's version, and a version of 0 leaves it plain.
 */
package app.network

fun QueryParams.addAll(map: Map<String, Any?>) {
    for (e in map) {
        put(e.key, e.value)
    }
}

inline fun MultipartRequest.addData(initData: QueryParams.() -> Unit) {
    val dataParams = QueryParams().apply(initData)
    addFormField("data", dataParams.toQueryString().encodeByType(dataParams.version))
}

/** The addData block in its short form. */
inline fun MultipartRequest.data(initData: QueryParams.() -> Unit) = addData(initData)
