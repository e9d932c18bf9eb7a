/*
 * Holds seven face-part intensities addressed by part index 0 to 6, plus an auto flag. applyAuto
 * writes the values from PlumpDefaults.createDefaults(), and closeAuto clears only the parts that
 * are still near their default. hasUsed and used treat a part as used when
 * GeometryUtils.nearlyEqual finds it not near zero. apply and copy carry all seven values and the
 * flag from one instance to another.
 */
package com.welnolix.video.redact.info

import app.norrimex.PlumpDefaults
import app.util6.GeometryUtils

/**
 * 存储 面颊，额头，眼袋，下巴，嘴角，鼻子，法令纹 等精细整形的强度数据
 */
class FacePlumpInfo : BasicsRedactInfo() {
    var cheekIntensity = 0f
    var eyebagIntensity = 0f
    var foreheadIntensity = 0f
    var nasolabialIntensity = 0f
    var chinIntensity = 0f
    var cornerIntensity = 0f
    var noseIntensity = 0f
    var useAuto = false

    /**
     * Only parts whose value still nearly equals its default are reset, so edits made after auto
     * survive. For example, if the default for part 0 were 0.3, a cheek value still at 0.3 becomes
     * 0, while one moved to 0.5 stays 0.5.
     */
    fun closeAuto() {
        useAuto = false
        val defaults = PlumpDefaults.createDefaults()
        defaults.forEach { mutableEntry ->
            if (GeometryUtils.nearlyEqual(
                    mutableEntry.value,
                    getIntensity(mutableEntry.key)
                )
            ) {
                setIntensity(mutableEntry.key, 0f)
            }
        }
    }

    fun applyAuto() {
        useAuto = true
        // Each default entry goes through setIntensity, so a key outside 0 to 6 changes nothing.
        PlumpDefaults.createDefaults().forEach { entry ->
            setIntensity(entry.key, entry.value)
        }
    }

    // part: 0 面颊，1 额头，2 眼袋，3 下巴，4 嘴角，5 鼻子，6 法令纹
    fun getIntensity(part: Int): Float {
        // Any index outside 0 to 6 reads as 0f.
        return when (part) {
            0 -> cheekIntensity
            1 -> foreheadIntensity
            2 -> eyebagIntensity
            3 -> chinIntensity
            4 -> cornerIntensity
            5 -> noseIntensity
            6 -> nasolabialIntensity
            else -> 0f
        }
    }

    fun hasUsed(part: Int): Boolean {
        // -1 对应自动模式
        if (part == -1) {
            // Auto mode counts as used only while useAuto is on and at least one part is not near
            // zero.
            return useAuto && used()
        }
        // An unknown part reads as 0f here, so it is never reported as used.
        return !GeometryUtils.nearlyEqual(getIntensity(part), 0f)
    }

    fun setIntensity(part: Int, intensity: Float) {
        when (part) {
            0 -> {
                cheekIntensity = intensity
            }
            1 -> {
                foreheadIntensity = intensity
            }
            2 -> {
                eyebagIntensity = intensity
            }
            3 -> {
                chinIntensity = intensity
            }
            4 -> {
                cornerIntensity = intensity
            }
            5 -> {
                noseIntensity = intensity
            }
            6 -> {
                nasolabialIntensity = intensity
            }
        }
    }

    override fun apply(info: BasicsRedactInfo) {
        super.apply(info)
        // For any other subtype, only the base fields set by super.apply are taken.
        if (info is FacePlumpInfo) {
            cheekIntensity = info.cheekIntensity
            eyebagIntensity = info.eyebagIntensity
            foreheadIntensity = info.foreheadIntensity
            nasolabialIntensity = info.nasolabialIntensity
            chinIntensity = info.chinIntensity
            cornerIntensity = info.cornerIntensity
            noseIntensity = info.noseIntensity
            useAuto = info.useAuto
        }
    }

    override fun copy(): FacePlumpInfo {
        val out = FacePlumpInfo()
        out.targetIndex = targetIndex
        out.cheekIntensity = cheekIntensity
        out.eyebagIntensity = eyebagIntensity
        out.foreheadIntensity = foreheadIntensity
        out.nasolabialIntensity = nasolabialIntensity
        out.chinIntensity = chinIntensity
        out.cornerIntensity = cornerIntensity
        out.noseIntensity = noseIntensity
        out.useAuto = useAuto
        return out
    }

    fun used(): Boolean {
        // This ignores useAuto and is true as soon as any one part is not nearly zero.
        return (!GeometryUtils.nearlyEqual(cheekIntensity, 0f)
                || !GeometryUtils.nearlyEqual(eyebagIntensity, 0f)
                || !GeometryUtils.nearlyEqual(foreheadIntensity, 0f)
                || !GeometryUtils.nearlyEqual(nasolabialIntensity, 0f)
                || !GeometryUtils.nearlyEqual(chinIntensity, 0f)
                || !GeometryUtils.nearlyEqual(cornerIntensity, 0f)
                || !GeometryUtils.nearlyEqual(noseIntensity, 0f))
    }
}
