/*
 * A three-component offset with a mutable radius and center array. hasOffset tests each component
 * against zero with GeometryUtils.nearlyEqual.
 */
package app.adjust

import app.util6.GeometryUtils

class ManualAdjustInfo(
    x: Float = 0f,
    y: Float = 0f,
    z: Float = 0f,
    var radius: Float = 0f,
    // 中心点
    var center: FloatArray = FloatArray(0)
) : Vector3Base(x, y, z) {
    fun hasOffset(): Boolean {
        return !GeometryUtils.nearlyEqual(getX(), 0f) || !GeometryUtils.nearlyEqual(getY(), 0f) || !GeometryUtils.nearlyEqual(
            getZ(), 0f
        )
    }

    /**
     * The copy receives the same center array object, not a new one.
     */
    fun copy(): ManualAdjustInfo {
        return ManualAdjustInfo(
            getX(),
            getY(),
            getZ(),
            radius,
            center
        )
    }

    companion object
}
