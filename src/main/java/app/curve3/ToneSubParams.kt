/*
 * Stores float values by item name in a concurrent map, where a missing item reads as 0f.
 * hasNonZero treats values nearlyEqual to zero as unset, while equals compares the stored values
 * exactly.
 */
package app.curve3

import app.util6.GeometryUtils
import java.util.concurrent.ConcurrentHashMap

class ToneSubParams {

    private val values = ConcurrentHashMap<String, Float>()

    fun setValue(item: String, value: Float) {
        values[item] = value
    }

    fun getValue(item: String): Float {
        return values[item] ?: 0f
    }

    fun getValues(): ConcurrentHashMap<String, Float> = values

    fun copy(): ToneSubParams {
        return ToneSubParams().also {
            it.copyFrom(this)
        }
    }

    fun copyFrom(toneSubParam: ToneSubParams) {
        // Clearing first means keys missing from the source do not survive the copy.
        this.clear()
        for (value in toneSubParam.values) {
            setValue(value.key, value.value)
        }
    }

    fun hasNonZero(): Boolean {
        for (value in values) {
            if (!GeometryUtils.nearlyEqual(value.value, 0f)) {
                return true
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (other is ToneSubParams) {
            // Equal sizes plus a match for every key of this map prove both maps hold the same
            // keys, because a key absent on the other side reads as null.
            var isEquals = values.size == other.values.size
            if (isEquals) {
                for (value in values) {
                    isEquals = isEquals and (values[value.key] == other.values[value.key])
                }
                return isEquals
            }
            return false
        }
        return super.equals(other)
    }

    fun clear() {
        values.clear()
    }

}
