package app.network

/**
 * Starts the first token fetch at once.
 */
fun startTokenGet(id: String, onTokenGet: (TokenGetter, token: String) -> Unit): TokenGetter {
    return TokenGetter(id, onTokenGet).also {
        it.fetchToken()
    }
}

/**
 * startTokenGet with the getter as the block's receiver, so the block can call wrapCallback.
 */
fun getToken(id: String, onTokenGet: TokenGetter.(token: String) -> Unit): TokenGetter {
    return startTokenGet(id) { getter, token -> getter.onTokenGet(token) }
}
