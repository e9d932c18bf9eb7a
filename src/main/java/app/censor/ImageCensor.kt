/*
 * Coordinates an image check in two steps. It first obtains an access token, taken from
 * BaiduTokenCache while it is unexpired or else fetched with BaiduTokenClient. It then sends the
 * image data or file through BaiduCensorClient and forwards the LogResult to the caller. Token
 * failures never reach the censor service: they become ErrorResult code 1000 or IdleResult
 * directly. A censor error with code 110 empties the token cache, so the next call fetches a new
 * token. checkImage exposes the callback flow as a suspending call.
 */
package app.censor

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object ImageCensor {

    val isDisabled: Boolean
        get() = false

    fun censorImageFile(path: String, callback: (LogResult) -> Unit) {
        if (isDisabled) {
            callback(LogResult.SucResult(-1, 2))
        } else {
            ensureToken { tokenResult -> censorPathAfterToken(path, callback, tokenResult) }
        }
    }

    /**
     * Resumes the coroutine with whatever LogResult the callback delivers, and stays suspended
     * until that callback runs.
     */
    suspend fun checkImage(imageData: String): LogResult = suspendCoroutine {
        censorImageData(imageData, it::resume)
    }

    fun censorImageData(code: String, callback: (LogResult) -> Unit) {
        if (isDisabled) {
            callback(LogResult.SucResult(-1, 2))
        } else {
            ensureToken { tokenResult -> censorAfterToken(code, callback, tokenResult) }
        }
    }

    private fun censorAfterToken(data: String, baseCallback: (LogResult) -> Unit, tokenResult: TokenResult) {
        when (tokenResult) {
            is TokenResult.SucResult -> {
                val client = BaiduCensorClient()
                client.censorImageData(tokenResult.token, data, wrapCallback(baseCallback))
            }

            is TokenResult.ErrorResult -> {
                baseCallback(LogResult.ErrorResult(code = 1000))
            }

            is TokenResult.EmptyResult -> {
                baseCallback(LogResult.IdleResult)
            }
        }
    }

    private fun censorPathAfterToken(path: String, baseCallback: (LogResult) -> Unit, tokenResult: TokenResult) {
        when (tokenResult) {
            is TokenResult.SucResult -> {
                val client = BaiduCensorClient()
                client.censorImageFile(tokenResult.token, path, wrapCallback(baseCallback))
            }

            is TokenResult.ErrorResult -> {
                baseCallback(LogResult.ErrorResult(code = 1000))
            }

            is TokenResult.EmptyResult -> {
                baseCallback(LogResult.IdleResult)
            }
        }
    }

    private fun wrapCallback(baseCallback: (LogResult) -> Unit): (LogResult) -> Unit {
        return {
            forwardCensorResult(baseCallback, it)
        }
    }

    private fun forwardCensorResult(baseCallback: (LogResult) -> Unit, it: LogResult) {
        // Error 110 also clears the cached token; every result is forwarded
        if (it is LogResult.ErrorResult) {
            if (it.code == 110) {
                BaiduTokenCache.clear()
            }
            baseCallback(it)
        } else {
            baseCallback(it)
        }
    }

    private fun ensureToken(baseCallback: (TokenResult) -> Unit) {
        // A cached token is reused with its stored expiry and no network call; otherwise a fresh
        // token is requested.
        BaiduTokenCache.getToken()?.let {
            baseCallback(TokenResult.SucResult(it, BaiduTokenCache.getTokenTime()))
        } ?: run {
            val tokenClient = BaiduTokenClient()
            tokenClient.fetchToken {
                storeToken(baseCallback, it)
            }
        }
    }

    private fun storeToken(baseCallback: (TokenResult) -> Unit, tokenResult: TokenResult) {
        // Only a granted token is cached; error and empty results pass straight through, so the
        // censor step can map them to its own results.
        if (tokenResult is TokenResult.SucResult) {
            BaiduTokenCache.saveCredentials(tokenResult.token, tokenResult.expireTime)
        }
        baseCallback(tokenResult)
    }

    var enabled: Boolean = false
}
