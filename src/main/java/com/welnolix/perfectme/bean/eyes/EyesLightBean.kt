/*
 * Describes an eye light choice by type, id, pro flag and makeup effects, with equality and
 * hashing based on the id alone.
 */
package com.welnolix.perfectme.bean.eyes

import com.welnolix.perfectme.bean.makeup.MakeupEffectItem

data class EyesLightBean @JvmOverloads constructor(
    val type: Int = NORMAL_TYPE,
    val id: String = NONE_ID,
    val pro: Boolean = false,
    val effects: Array<MakeupEffectItem> = emptyArray()
) {
    fun isNone() = type == NONE_TYPE
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a subclass instance is never equal.
        if (other?.javaClass != EyesLightBean::class.java) return false
        other as EyesLightBean
        // Only the id is compared, so beans that differ in type, pro or effects still match.
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int = id.hashCode()

    companion object {
        @JvmStatic
        val NORMAL_TYPE = 0
        @JvmStatic
        val NONE_TYPE = 1

        @JvmStatic
        val NONE_ID = "none"
    }
}
