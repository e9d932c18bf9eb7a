/*
 * Adapts a java.util.Random supplied by subclasses to the SuppressionStrategy methods. Every call
 * asks getRandom() afresh, so a subclass may hand back a different instance per call or per
 * thread.
 */
package app.random

import java.util.Random

internal abstract class AbstractRandom : SuppressionStrategy() {
    abstract fun getRandom(): Random

    /**
     * Draws a full 32-bit int, then keeps only its high bits through takeBits.
     */
    override fun nextBits(bitCount: Int): Int {
        return getRandom().nextInt().takeBits(bitCount)
    }

    override fun nextBoolean(): Boolean {
        return getRandom().nextBoolean()
    }

    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double {
        return getRandom().nextDouble()
    }

    override fun nextFloat(): Float {
        return getRandom().nextFloat()
    }

    override fun nextInt(): Int {
        return getRandom().nextInt()
    }

    override fun nextInt(until: Int): Int {
        return getRandom().nextInt(until)
    }

    override fun nextLong(): Long {
        return getRandom().nextLong()
    }
}
