/*
 * Builds a lazy value with no synchronization, so it should be read from one thread.
 */
package com.welnolix.perfectme.ktutil

fun <T> lazyNone(initializer: () -> T): Lazy<T> {
    return lazy(mode = LazyThreadSafetyMode.NONE, initializer)
}
