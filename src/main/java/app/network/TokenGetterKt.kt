package app.network

/**
 * Starts the first token fetch at once.
 */
fun startTokenGet(id: String, onTokenGet: (TokenGetter, token: String) -> Unit): TokenGetter {
    return TokenGetter(id, onTokenGet).also {
        it.fetchToken()
    }
}
