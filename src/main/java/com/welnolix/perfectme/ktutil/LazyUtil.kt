package com.welnolix.perfectme.ktutil

/**
 * NONE takes no lock, so reads from more than one thread can run the initializer more than once.
 */
object LazyUtil {
    /**
     * A lazy value without synchronization, for values only read from one thread.
     */
    @JvmStatic
    fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}
