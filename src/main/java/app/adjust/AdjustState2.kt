/*
 * Holds one adjustment state: two applied flags, an intensity, a rotation, and ordered lists of
 * auto and manual offset entries. Entries are appended through the add methods. They are read back
 * by level or taken from the end. copy and copyFrom rebuild one state from another by copying each
 * entry in turn.
 */
package app.adjust

class AdjustState2 {
    var autoApplied: Boolean = false

    var manualApplied: Boolean = false

    var intensity: Int = 0

    var rotation: Int = 0

    val autoInfos: MutableList<AutoAdjustInfo> = mutableListOf()

    val manualInfos: MutableList<ManualAdjustInfo> = mutableListOf()
    fun addAutoInfo(autoInfo: AutoAdjustInfo) {
        autoInfos.add(autoInfo)
    }

    fun addManualInfo(manualInfo: ManualAdjustInfo) {
        manualInfos.add(manualInfo)
    }

    fun copy(): AdjustState2 {
        val res = AdjustState2()
        res.copyFrom(this)
        return res
    }

    /**
     * Linear scan that returns the first entry whose level matches, or null when none does.
     */
    fun findAutoInfo(level: Int): AutoAdjustInfo? {
        for (ai in autoInfos) {
            if (ai.level == level) {
                return ai
            }
        }
        return null
    }

    // 最后一个是最新的状态
    fun lastManualInfo(): ManualAdjustInfo? {
        return if (manualInfos.isEmpty()) {
            null
        } else manualInfos[manualInfos.size - 1]
    }

    /**
     * The scalars are overwritten and both lists are cleared before refilling, so no earlier
     * entries survive and the source order is kept.
     */
    fun copyFrom(op: AdjustState2) {
        intensity = op.intensity
        autoApplied = op.autoApplied
        rotation = op.rotation
        manualApplied = op.manualApplied
        autoInfos.clear()
        for (info in op.autoInfos) {
            autoInfos.add(info.copy())
        }
        manualInfos.clear()
        for (info in op.manualInfos) {
            manualInfos.add(info.copy())
        }
    }
}
