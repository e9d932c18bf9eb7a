/*
 * Fetches a token for one id and passes it, along with the getter, to onTokenGet. wrapCallback
 * wraps only the first callback it receives. For a ServerBean marked token-invalid, that wrapper
 * clears the id's task and fetches again instead of passing the result on. Every later call gets
 * its callback back unchanged.
 */
package app.network

import api.CloudApi
import com.prilaren.serviceapi.bean.response.ServerBean

class TokenGetter(private val id: String, private val onTokenGet: (TokenGetter, token: String) -> Unit) {

    private var pending = true

    fun <T> wrapCallback(callback: (T) -> Unit): (T) -> Unit {
        return if (pending) {
            pending = false

            val newCallback: (T) -> Unit = {
                if (it is ServerBean && it.isTokenInvalid) {
                    CloudApi.clearTask(id)
                    fetchToken()
                } else {
                    callback(it)
                }
            }
            return newCallback
        } else {
            callback
        }
    }

    fun fetchToken() {
        CloudApi.let {
            it.fetchToken(id) { token ->
                // A failed fetch passes an empty token; the server then answers token-invalid.
                notifyToken(token ?: "")
            }
        }
    }

    private fun notifyToken(token: String) {
        onTokenGet(this, token)
    }

}
