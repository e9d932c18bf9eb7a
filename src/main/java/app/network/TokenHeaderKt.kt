package app.network

fun MultipartRequest.addTokenHeader(initData: (TokenParams) -> Unit) {
    val token = TokenParams().also(initData)
    val t = token.token

    // No token means no header is added.
    val header = t?.let {
        it.encodeByType(token.type)
    }
    if (header != null) {
        this.addHeader("X-Auth-Token", header)
    }
}

fun MultipartRequest.addOptionalToken(token: String?, type: Int) {
    // A null token leaves the request without an auth header.
    if (token == null) {
        return
    }
    addTokenHeader {
        applyToken(token, type, it)
    }
}

private fun applyToken(
    token: String,
    type: Int,
    tokenParam: TokenParams
) {
    tokenParam.token = token
    tokenParam.type = type
}
