package app.fusion

import app.api.ClientRequest

/**
 * The GET of the cloud API's switch flags: one reply carries the gp/cn flag of every AI function,
 * and each caller reads it as its own flag bean.
 */
class PlainApiRequest : ClientRequest() {
    /**
     * A getter, so it is built again on each read from the current baseUrl().
     */
    override val url: String
        get() = baseUrl() + "/api/flag"
}
