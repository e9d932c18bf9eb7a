/*
 * Keeps the access token and its expiry time, in epoch milliseconds, in a dedicated MMKV store,
 * and hands out the token only while that expiry is still in the future.
 */
package app.censor

import com.tencent.mmkv.MMKV

object BaiduTokenCache {
    /**
     * Stays null if MMKV fails to open; every read then yields null or 0, and every write does
     * nothing.
     */
    private var cache: MMKV? = null

    init {
        initCache()
    }

    private fun initCache() {
        try {
            cache = MMKV.mmkvWithID("BaiduTokenCache", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveToken(token: String) {
        cache?.putString("spKeyBaiDuAiAccessToken", token)
    }

    private fun saveTokenTime(tokenTime: Long) {
        cache?.putLong("spKeyBaiDuAiTokenTime", tokenTime)
    }

    fun clear() {
        cache?.clearAll()
    }

    fun getToken(): String? {
        val token = cache?.getString("spKeyBaiDuAiAccessToken", null)
        val time = getTokenTime()
        return if (System.currentTimeMillis() < time) token else null
    }

    fun getTokenTime(): Long {
        return cache?.getLong("spKeyBaiDuAiTokenTime", 0) ?: 0
    }

    fun saveCredentials(token: String, expireTime: Long) {
        saveToken(token)
        saveTokenTime(expireTime)
    }
}
