/*
 * Scores a ShapeData entry by adding a fixed weight for each of keys 0 to 16 whose extra value is
 * not nearly zero.
 */
package app.util6

import facedata.ShapeData

/**
 * 权重计算器
 */
object WeightCalculator {

    /**
     * 累加权重：
     * 检查 getExtraValue(index, indexKey) 是否接近 0.0f，
     * 如果不接近 0，则将对应权重加到总和中。
     */
    fun ShapeData.sumWeights(index: Int): Float {
        // An index at or past count scores 0 without reading any value.
        if (index >= count) return 0f

        // 建立 indexKey -> weight 的映射表
        val weights = linkedMapOf(
            0 to 0.022f,
            1 to 0.02f,
            2 to 0.02f,
            3 to 0.02f,
            4 to 0.02f,
            5 to 0.15f,
            6 to 0.15f,
            7 to 0.02f,
            8 to 0.02f,
            9 to 0.02f,
            10 to 0.02f,
            11 to 0.15f,
            12 to 0.15f,
            13 to 0.05f,
            14 to 0.05f,
            15 to 0.05f,
            16 to 0.05f
        )

        var total = 0f
        // 遍历映射表，进行累加
        for ((indexKey, weight) in weights) {
            // A null value throws here and aborts the sum. If only keys 5 and 13 are non-zero the
            // total is 0.15 + 0.05 = 0.2, and all seventeen give 0.982.
            val value = getExtraValue(index, indexKey)!!
            // 只有 value 不接近 0 时，才考虑该权重
            if (!GeometryUtils.nearlyEqual(value, 0f)) {
                total += weight
            }
        }
        return total
    }
}
