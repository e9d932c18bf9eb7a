package app.talletor

import app.api.ClientRequest

/**
 * Base class for Text-Art API requests
 *
 * The request URL is the client's base URL followed by the sub path.
 *
 * @param subUrl Endpoint path (e.g., "/pmtextart/asubmit")
 * @param kind Response processing type
 */
abstract class TalleTorRequest(
    private val subUrl: String,
    private val kind: Int = 0
) : ClientRequest() {

    /**
     * Response processing type
     */
    override val responseKind: Int
        get() = kind

    /**
     * Completes URL: base + path
     */
    override val url: String get() {
        // No separator is inserted, so subUrl must begin with "/" unless baseUrl() already ends
        // with one; each subclass passes a path starting with "/".
        return ClientRequest.baseUrl() + subUrl
    }
}
