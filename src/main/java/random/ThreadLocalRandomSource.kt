/*
 * Implements AbstractRandom by asking ThreadLocalRandom.current() on every call, so each draw uses
 * the calling thread's generator, and the bound rules, such as from below until, are those of
 * ThreadLocalRandom.
 */
package random

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AbstractRandom() {
    override val random: Random get() = ThreadLocalRandom.current()
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(origin: Long, bound: Long): Long = ThreadLocalRandom.current().nextLong(origin, bound)
    override fun nextLong(bound: Long): Long = ThreadLocalRandom.current().nextLong(bound)
    override fun nextDouble(bound: Double): Double = ThreadLocalRandom.current().nextDouble(bound)
}
