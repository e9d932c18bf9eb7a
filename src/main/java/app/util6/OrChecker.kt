/*
 * ch2 is asked only when ch1 returns null; a false from ch1 is the final answer.
 */
package app.util6

class OrChecker(
    private val ch1: ConditionChecker,
    private val ch2: ConditionChecker,
) : ConditionChecker {
    override fun check(key: String?, args: Array<String>?): Boolean? {
        val b1 = ch1.check(key, args)
        return b1 ?: ch2.check(key, args)
    }
}
