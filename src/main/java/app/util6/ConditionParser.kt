/*
 * Evaluates small condition expressions against a ConditionChecker. Spaces are removed first. The
 * expression is then split on || and then on &&, each part is evaluated recursively, and the first
 * part that decides the result stops the loop. A leading ! negates the term. What is left is
 * parsed as name or name(args) and passed to the checker. filterByKey applies this to a key taken
 * from each list item and keeps the items whose key evaluates true.
 */
package app.util6

import kotlin.text.Regex

object ConditionParser {
    fun interface KeyGetter {
        fun getCondition(item: Any?): String?
    }

    @JvmStatic
    fun filterByKey(collection: List<Any?>, keyGetter: KeyGetter): List<Any?> {
        return CollectionFilter.filter(
            collection
        ) { item -> checkItem(keyGetter, item) }
    }

    private fun checkItem(keyGetter: KeyGetter, item: Any?): Boolean {
        val key = keyGetter.getCondition(item)
        return evaluateWith(key, ConditionChecker.DEFAULT)
    }

    @JvmStatic
    fun evaluate(keyStr: String?): Boolean = evaluateWith(keyStr, ConditionChecker.DEFAULT)

    @JvmStatic
    fun evaluateWith(keyStr: String?, checker: ConditionChecker): Boolean {
        if (keyStr == null || keyStr.isEmpty()) return true

        // Because spaces are removed, "a || b" is read as "a||b" and arguments cannot contain
        // spaces.
        var expr = keyStr.replace(" ", "")

        // 处理或运算 (||)
        if (expr.contains("||")) {
            // || is split before &&, so && binds tighter: "p&&area(us)||true" is read as (p &&
            // area(us)) || true. There is no grouping with parentheses.
            for (subExpr in expr.split(Regex("\\|\\|"))) {
                if (evaluateWith(subExpr, checker)) return true
            }
            return false
        }

        // 处理且运算 (&&)
        if (expr.contains("&&")) {
            for (subExpr in expr.split(Regex("&&"))) {
                if (!evaluateWith(subExpr, checker)) return false
            }
            return true
        }

        // 处理非运算 (!)
        if (expr.startsWith("!")) {
            // replace drops every '!' in the term, so "!!p" is evaluated as "!p".
            return !evaluateWith(expr.replace("!", ""), checker)
        }

        // 解析函数调用
        var args: Array<String>? = null
        try {
            // "minRam(3,x)" becomes the key minRam with the args ["3","x"]; "area()" gives the
            // args [""], because splitting an empty string yields one empty element.
            if (expr.contains("(") && expr.contains(")")) {
                val parts = expr.split(Regex("\\("))
                val methodName = parts[0]
                val paramPart = parts[1].split(Regex("\\)"))
                if (paramPart.isNotEmpty()) {
                    args = paramPart[0].split(Regex(",")).toTypedArray()
                }
                expr = methodName
            }
        } catch (e: Exception) {
            // Invalid expression format
            return false
        }

        val result = checker.check(expr, args)
        // A null answer from the checker counts as false.
        return result ?: false
    }
}
