package com.welnolix.perfectme.ai.card

import app.api.ClientRequest

/**
 * The URL is the base URL, then "/pmprocard", then subUrl, e.g. "/pmprocard/text-art/add".
 * cardType is also the response kind used when parsing.
 */
abstract class PmProCardRequest(
    private val subUrl: String,
    private val cardType: Int,
) : ClientRequest() {

    override fun getUrl(): String {
        return getBaseUrl() + "/pmprocard" + subUrl
    }

    override fun getResponseKind(): Int {
        return cardType
    }
}
