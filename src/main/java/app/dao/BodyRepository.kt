package app.dao

import app.responsecache.CachedResponse

interface BodyRepository {
    fun getAll(): List<CachedResponse>

    /**
     * Returns null when no entry has this id; save passes the timestamp as the id.
     */
    fun findByTime(time: Long): CachedResponse?

    fun insertAll(vararg caching: CachedResponse)

    fun update(caching: CachedResponse)

    // Inserts the entry when it is not stored yet, otherwise updates it
    fun save(caching: CachedResponse) {
        upsert(caching)
    }
}
