/*
 * Sets an "X-Auth-Token" header from a TokenParams block, encoding the token by its tokenType. A
 * null token adds no header, and addOptionalToken returns early on a null token.
 */
package app.network

fun MultipartRequest.addTokenHeader(initData: TokenParams.() -> Unit) {
    val token = TokenParams().apply(initData)
    val t = token.token

    val header = t?.let {
        // encodeByType is declared inside MultipartRequest, so it is in scope here through the
        // extension receiver.
        it.encodeByType(token.tokenType)
    }
    if (header != null) {
        this.addHeader("X-Auth-Token", header)
    }
}

fun MultipartRequest.addOptionalToken(token: String?, type: Int) {
    if (token == null) {
        return
    }
    addTokenHeader {
        applyToken(token, type, this)
    }
}

private fun applyToken(
    token: String,
    type: Int,
    tokenParam: TokenParams
) {
    tokenParam.token = token
    tokenParam.tokenType = type
}

/** The addTokenHeader block in its short form. */
fun MultipartRequest.token(initData: TokenParams.() -> Unit) = addTokenHeader(initData)
