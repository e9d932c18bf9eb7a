package app.cydelin

import app.api.ClientRequest

abstract class ApiSubRequest(
    private val subUrl: String,
    private val mode: Int = 0
) : ClientRequest() {
    /**
     * The path is appended as given, so subUrl must start with a slash, as "/pm-cydelin/stage"
     * does.
     */
    override val url: String
        get() = ClientRequest.baseUrl() + subUrl

    override val responseKind: Int
        get() = mode
}
