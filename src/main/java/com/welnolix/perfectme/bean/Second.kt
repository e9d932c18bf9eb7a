/*
 * Wraps a second count, comparable against Long values.
 */
package com.welnolix.perfectme.bean

@JvmInline
value class Second(val second: Int) : Comparable<Long> {
    override fun compareTo(other: Long): Int {
        return second.compareTo(other)
    }

    /**
     * 1000L makes the product Long, avoiding Int overflow.
     */
    fun toMillis(): Long = second * 1000L
}
