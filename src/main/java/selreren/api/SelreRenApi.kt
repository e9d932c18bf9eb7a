/*
 * Builds each subclass's url as baseUrl() plus its path and returns mode as responseKind.
 */
package selreren.api

import app.api.ClientRequest

abstract class SelreRenApi(
    private val subUrl: String,
    private val mode: Int = 0
) : ClientRequest() {

    override val responseKind: Int
        get() = mode

    override val url: String
        get() = baseUrl() + subUrl

}
