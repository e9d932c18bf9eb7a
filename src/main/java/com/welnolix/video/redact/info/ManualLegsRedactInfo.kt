/*
 * Keeps an ordered list of manual stretch entries, each with top and bottom adjustments, an
 * intensity and an optional position. Edits go through getManualSlimInfoLast. copy and
 * updateIntensity make a copy of every entry, and manualUsed reports whether any entry has a
 * non-zero intensity.
 */
package com.welnolix.video.redact.info

import com.welnolix.video.view.operate.specific.TallerOperateView

class ManualLegsRedactInfo : BasicsRedactInfo() {

    class ManualStretchInfo {
        var adjustBottom = 0f
        var adjustTop = 0f
        var intensity = 0f
        var stretchPos: TallerOperateView.TallerPos? = null

        fun copy(): ManualStretchInfo {
            val manualStretchInfo = ManualStretchInfo()
            manualStretchInfo.adjustBottom = adjustBottom
            manualStretchInfo.adjustTop = adjustTop
            manualStretchInfo.intensity = intensity
            manualStretchInfo.stretchPos = stretchPos?.instanceCopy()
            return manualStretchInfo
        }
    }

    private val manualStretchInfos = ArrayList<ManualStretchInfo>()

    fun getManualStretchInfos(): List<ManualStretchInfo> {
        // This returns the live internal list, so later edits to this instance show through it.
        return manualStretchInfos
    }

    override fun copy():BasicsRedactInfo{
        val manualStretchInfo = ManualLegsRedactInfo()
        manualStretchInfo.targetIndex = targetIndex
        manualStretchInfo.updateIntensity(this)
        return manualStretchInfo
    }

    fun updateIntensity(redactInfo: ManualLegsRedactInfo): Unit {
        // The list is cleared first, so this instance ends up holding copies of exactly the
        // source's entries, in the same order.
        manualStretchInfos.clear()
        redactInfo.manualStretchInfos.forEach {
            manualStretchInfos.add(it.copy())
        }
    }

    @Synchronized
    fun getManualSlimInfoLast(): ManualStretchInfo {
        // The first entry is created on demand, so callers always get an entry to edit.
        if (manualStretchInfos.isEmpty()) {
            val info = ManualStretchInfo()
            manualStretchInfos.add(info)
            return info
        } else {
            return manualStretchInfos[manualStretchInfos.size - 1]
        }
    }

    fun manualUsed(): Boolean {
        manualStretchInfos.forEach {
            // This compares exactly with 0f rather than with nearlyEqual, and an empty list gives
            // false.
            if (it.intensity == 0f) {
                //none
            } else {
                return true
            }
        }
        return false
    }
}
