/*
 * Saves a face cache entry, inserting it when no stored entry has its timestamp and updating it
 * otherwise.
 */
package app.dao

import app.responsecache.FaceCacheEntry

fun FaceRepository.upsert(caching: FaceCacheEntry) {
    if (findByTime(caching.timestamp) == null) {
        insertAll(caching)
    } else {
        update(caching)
    }
}
