package app.config

/**
 * Per app id: the cloud request token and the upload domain, each with the time it was stored.
 * Kept for the life of the process; clear() drops everything.
 */
object ServerDataCache {
    /**
     * A token and its time are stored by separate calls, so a reader can see a new token with the
     * old time.
     */
    private val tokens = HashMap<String, String?>()
    private val tokenTimes = HashMap<String, Long>()
    private val domains = HashMap<String, String?>()
    private val domainTimes = HashMap<String, Long>()

    @Synchronized
    fun clear() {
        tokens.clear()
        tokenTimes.clear()
        domains.clear()
        domainTimes.clear()
    }

    @Synchronized
    fun getRequestToken(appId: String): String? = tokens[appId]

    @Synchronized
    fun setRequestToken(appId: String, token: String?) {
        // A stored null token reads back the same as a missing one.
        tokens[appId] = token
    }

    /**
     * 0 when no time has been stored for this app id.
     */
    @Synchronized
    fun getTokenTimestamp(appId: String): Long = tokenTimes[appId] ?: 0L

    @Synchronized
    fun setTokenTimestamp(appId: String, time: Long) {
        tokenTimes[appId] = time
    }

    @Synchronized
    fun getAssetsDomain(appId: String): String? = domains[appId]

    @Synchronized
    fun setAssetsDomain(appId: String, domain: String?) {
        domains[appId] = domain
    }

    @Synchronized
    fun getAssetDomainTimestamp(appId: String): Long = domainTimes[appId] ?: 0L

    @Synchronized
    fun setAssetDomainTimestamp(appId: String, time: Long) {
        domainTimes[appId] = time
    }
}
