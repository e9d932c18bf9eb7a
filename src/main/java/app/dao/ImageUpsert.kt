package app.dao

import app.responsecache.CachedResponse

fun BodyRepository.save(caching: CachedResponse) {
    // Entries are keyed by timestamp, so an existing timestamp is updated instead of inserted
    // again.
    if (findById(caching.timestamp) == null) {
        insertAll(caching)
    } else {
        update(caching)
    }
}
