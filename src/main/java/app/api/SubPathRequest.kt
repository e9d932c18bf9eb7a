package app.api

/**
 * A cloud API call at baseUrl() + subPath; subPath starts with "/".
 */
abstract class SubPathRequest(private val subPath: String) : ClientRequest() {
    /**
     * Computed on each access, so it follows changes to baseUrl().
     */
    override val url: String
        get() = baseUrl() + subPath
}
