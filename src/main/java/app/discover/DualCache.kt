/*
 * Keeps two concurrent maps, a main store and a temporary store, and answers lookups from both,
 * with the main entry taking precedence. put writes to the main store and drops the key's
 * temporary entry, while putTemp writes only to the temporary store. Both report to the optional
 * listener, flagging whether the value is temporary.
 */
package app.discover

import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 双缓存区
 */
class DualCache {

    private val store: ConcurrentHashMap<Any, Any>
    private val tempStore: ConcurrentHashMap<Any, Any>
    private val listener: CacheListener?

    constructor(listener: CacheListener?) {
        this.listener = listener
        store = ConcurrentHashMap<Any, Any>()
        tempStore = ConcurrentHashMap<Any, Any>()
    }

    fun clear() {
        store.clear()
        tempStore.clear()
    }

    fun containsKey(key: Any): Boolean {
        return store.containsKey(key) || tempStore.containsKey(key)
    }

    operator fun get(key: Any): Any? {
        return store[key] ?: return tempStore[key]
    }

    fun keySet(): Set<Any> {
        val keys: MutableSet<Any> = HashSet()
        keys.addAll(store.keys)
        keys.addAll(tempStore.keys)
        return keys
    }

    /**
     * Keys already in the main store are skipped, temporary entries are left alone and the
     * listener is not notified.
     */
    fun addAll(map: Map<Any, Any>?) {
        if (map != null) {
            val entryIterator: Iterator<Any> = map.entries.iterator() as Iterator<Any>

            while (entryIterator.hasNext()) {
                val (key, value) = entryIterator.next() as Map.Entry<Any, Any>
                store.putIfAbsent(key, value)
            }
        }
    }

    fun put(key: Any, value: Any): Any? {
        val result: Any? = store.put(key, value)
        listener?.onPut(key, value, false)
        tempStore.remove(key)
        return result
    }

    fun putTemp(key: Any, tmpValue: Any): Any? {
        listener?.onPut(key, tmpValue, true)
        return tempStore.put(key, tmpValue)
    }

    /**
     * Temporary entries go in first so main values overwrite them; TreeMap requires keys that are
     * mutually comparable.
     */
    fun snapshot(): TreeMap<Any, Any> {
        val snapshot = TreeMap<Any, Any>()
        snapshot.putAll(tempStore)
        snapshot.putAll(store)
        return snapshot
    }

    interface CacheListener {
        fun onPut(key: Any, value: Any, temporary: Boolean)
    }
}
