package app.util

/**
 * Returns the greater of two values.
 */
fun <T : Comparable<T>> maxOf(a: T, b: T): T = if (a >= b) a else b
