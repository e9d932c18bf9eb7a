/*
 * Pairs a condition string with a value, and picks the value of the first pair whose condition
 * ConditionParser.evaluate accepts, going in list order.
 */
package com.welnolix.perfectme.bean

import app.util6.ConditionParser
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

data class ConditionValue(val condition: String?, val value: String) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun findSatisfiedValue(list: List<ConditionValue>?, defValue: String? = null): String? {
            if (list == null) {
                return defValue
            }
            for (cv in list) {
                if (ConditionParser.evaluate(cv.condition)) {
                    return cv.value
                }
            }
            return defValue
        }

        /**
         * Same lookup as an extension, but a null result becomes an empty string, so callers never
         * get null.
         */
        fun List<ConditionValue>.getValue(defValue: String? = null): String {
            return findSatisfiedValue(this, defValue) ?: ""
        }
    }
}
