/*
 * Exposed as a JVM static method, so Java callers can use CheckerUtil.or.
 */
package app.util6

object CheckerUtil {
    /** 组合两个检查器：前者返回 null 时交给后者。 */
    @JvmStatic
    fun or(ch1: ConditionChecker, ch2: ConditionChecker): ConditionChecker = OrChecker(ch1, ch2)
}
