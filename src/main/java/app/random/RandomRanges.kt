/*
 * Range checks throw IllegalArgumentException when until is not greater than from. Bit helpers
 * support random generation.
 */
package app.random

internal fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkRangeInt(from: Int, until: Int) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun rangeEmptyMessage(from: Any, until: Any): String {
    return "Random range is empty: [$from, ${until})."
}

/**
 * Gives the index of the highest set bit. For 8 it is 32 - 1 - 28 = 3, for 1 it is 0, and for 0 it
 * is -1.
 */
internal fun Int.floorLog2(): Int {
    return Int.SIZE_BITS - 1 - this.countLeadingZeroBits()
}

// Keeps the upper bitCount bits of this value; yields 0 when bitCount is 0.
internal fun Int.takeBits(bitCount: Int): Int {
    // For bitCount 1..32 the mask -bitCount shr 31 is all ones. For bitCount 0 the shift of 32
    // wraps to 0, so the mask of 0 is what forces the result to zero.
    return this.ushr(32 - bitCount) and (-bitCount shr 31)
}
