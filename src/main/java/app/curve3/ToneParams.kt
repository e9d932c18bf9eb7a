/*
 * Holds the tone settings: per-item floats, sub-parameter maps for some items, a curve, HSL values
 * and selective points. copyFrom rebuilds both maps, copies the curve and each sub-parameter, and
 * fills hsl and selective from the source. isAdjusted picks which of these parts to check for a
 * given item name.
 */
package app.curve3

class ToneParams {

    val values = HashMap<String, Float>()

    val subParams = HashMap<String, ToneSubParams>()

    var curve = CurveSet()
    val hsl = CurveValues()
    val selective = SelectiveParams()

    var currentItem: String = "brightness"

    fun copyFrom(toneParam: ToneParams) {
        values.clear()
        values.putAll(toneParam.values)

        currentItem = toneParam.currentItem
        selective.copyFrom(toneParam.selective)
        hsl.copyFrom(toneParam.hsl)
        // curve is a var and gets replaced by a copy, while hsl and selective are val fields
        // filled in place.
        curve = toneParam.curve.copy()

        subParams.clear()
        toneParam.subParams.forEach {
            subParams[it.key] = it.value.copy()
        }
    }

    fun copy3(): ToneParams {
        return ToneParams().also {
            it.copyFrom(this)
        }
    }

    fun getValue(item: String): Float {
        return values[item] ?: 0f
    }

    fun setCurrentValue(value: Float) {
        values[currentItem] = value
    }

    fun isAdjusted(item: String): Boolean {
        when (item) {
            "curve" -> return !curve.isIdentity()
            "hsl" -> return hsl.hasValues()
            "selective" -> return selective.points.size > 0
            "dispersion",
            "motion" -> {
                val subParam = subParams[item]
                if (subParam != null) {
                    return subParam.hasNonZero()
                }
                return false
            }
            else -> {
                // A missing key gives false, the same as a stored 0f.
                values[item]?.let {
                    return it != 0f
                }
            }
        }
        return false
    }

    fun hasAnyAdjustment(): Boolean {
        // Returns true at the first adjusted item among the CurveTypes.TYPES names.
        val types = CurveTypes.TYPES.names
        for (type in types) {
            if (isAdjusted(type)) {
                return true
            }
        }
        return false
    }

}
