/*
 * Supplies AbstractRandom with one java.util.Random per thread. Each is created on its thread's
 * first getRandom call, so threads never share an instance.
 */
package app.random

import java.util.Random

internal class ThreadLocalRandomSource : AbstractRandom() {
    private val randomHolder = RandomThreadLocal()

    override fun getRandom(): Random {
        return randomHolder.get()
    }

    private class RandomThreadLocal : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }
}
