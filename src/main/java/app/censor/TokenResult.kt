/*
 * Token request outcomes: token with epoch-millisecond expiry, error description, or nothing
 * usable.
 */
package app.censor

sealed class TokenResult {
    data class SucResult(val token: String, val expireTime: Long) : TokenResult()
    data class ErrorResult(val error: String, val errorDescription: String) : TokenResult()
    object EmptyResult : TokenResult()
}
