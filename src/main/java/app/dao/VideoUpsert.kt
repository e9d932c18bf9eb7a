package app.dao

import app.responsecache.FaceCacheEntry

fun FaceRepository.save(caching: FaceCacheEntry) {
    // Entries are keyed by timestamp, so an existing timestamp is updated instead of inserted
    // again.
    if (findById(caching.timestamp) == null) {
        insertAll(caching)
    } else {
        update(caching)
    }
}
