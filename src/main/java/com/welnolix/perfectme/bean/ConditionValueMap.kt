package com.welnolix.perfectme.bean

/**
 * A config value given per condition, read from JSON as a list; the first entry whose condition
 * holds is the one that applies.
 */
class ConditionValueMap : ArrayList<ConditionValue>() {
    /**
     * The return type allows null, so callers need a fallback value.
     */
    fun findSatisfiedValue(): String? = ConditionValue.findSatisfiedValue(this)
}
