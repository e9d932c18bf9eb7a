/*
 * A three-component offset tagged with a fixed level. hasOffset reports whether any of x, y or z
 * differs from zero under GeometryUtils.nearlyEqual, and copy keeps the level.
 */
package app.adjust

import app.util6.GeometryUtils

class AutoAdjustInfo : Vector3Base {
    val level: Int

    fun hasOffset(): Boolean {
        return !GeometryUtils.nearlyEqual(getX(), 0f) || !GeometryUtils.nearlyEqual(getY(), 0f) || !GeometryUtils.nearlyEqual(
            getZ(), 0f
        )
    }

    fun copy(): AutoAdjustInfo {
        return AutoAdjustInfo(
            getX(), getY(), getZ(), level
        )
    }

    constructor(level: Int) : this(0f, 0f, 0f, level)

    constructor(
        x: Float = 0f,
        y: Float = 0f,
        z: Float = 0f,
        level: Int
    ) : super(x, y, z) {
        this.level = level
    }
}
