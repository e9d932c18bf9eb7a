/*
 * Holds mutable mask settings: an edit mode, a strength (0.5 by default) and an enabled flag (true
 * by default).
 */
package com.welnolix.perfectme.ai.body.vm

class AiBodyMaskState(
    var editMode: Int = 0,
) {
    var strength = 0.5f
    var enabled = true
    /**
     * Equality and hashing use editMode only, so states that differ only in strength or enabled
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiBodyMaskState) return false
        return editMode == other.editMode

    }

    override fun hashCode(): Int {

        return editMode
    }

    override fun toString(): String {
        return "AiBodyMaskState(editMode=$editMode)"
    }

    companion object
}
