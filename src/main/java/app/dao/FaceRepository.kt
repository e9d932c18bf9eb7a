package app.dao

import app.responsecache.FaceCacheEntry

interface FaceRepository {
    fun getAll(): List<FaceCacheEntry>

    /**
     * Returns null when no entry has this id; save passes the timestamp as the id.
     */
    fun findByTime(time: Long): FaceCacheEntry?

    fun insertAll(vararg caching: FaceCacheEntry)

    fun update(caching: FaceCacheEntry)

    // Inserts the entry when it is not stored yet, otherwise updates it
    fun save(caching: FaceCacheEntry) {
        upsert(caching)
    }
}
