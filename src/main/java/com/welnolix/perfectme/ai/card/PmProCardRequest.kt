/*
 * Base request whose URL is baseUrl() + "/pmprocard" + subUrl and whose responseKind is cardType.
 */
package com.welnolix.perfectme.ai.card

import app.api.ClientRequest

abstract class PmProCardRequest(
    private val subUrl: String,
    private val cardType: Int,
) : ClientRequest() {

    override val url: String
        get() = baseUrl() + "/pmprocard" + subUrl

    override val responseKind: Int
        get() = cardType
}
