/*
 * Sends body-edit analytics events through the inherited track call under the fixed save_page tag.
 * Two mutable fields hold shared state in this singleton. category is set by the enter methods and
 * feeds the prefix of every later event. operation is set by the auto and manual click methods and
 * is reused by trackApply and trackClick, so those calls should follow the matching enter and
 * click calls. The two add-tabs methods compare an edit state against a list of already-reported
 * feature ids and log an apply event for each newly used feature.
 */
package app.bodyedit

import app.util6.EventTracker
import com.welnolix.video.bean.TabBean
import com.welnolix.video.redact.info.MeldeVexRedactInfo

object MeldeVexTracker : EventTracker() {
    private var category = "图片"
    private var operation = "自动"

    override val tag: String
        get() = "save_page"
    /**
     * Read anew on each event, so a category change applies to every event after it.
     */
    override val prefix: String
        get() = "${category}_新自动美体"

    fun trackEnterImage() {
        category = "图片"
        track("进入")
    }

    fun trackEnterVideo() {
        category = "视频"
        track("进入")
    }

    fun trackAutoClick() {
        operation = "自动"
        track("自动", "点击")
    }

    fun trackManualClick() {
        operation = "手动"
        track("手动", "点击")
    }

    /**
     * Uses the operation left by the latest auto or manual click, or auto if neither has run.
     */
    fun trackApply(func: String) {
        track("应用", operation, func)
    }

    fun trackClick(func: String) {
        track(operation, func, "点击")
    }

    /**
     * The else-if chain adds at most one id and logs one event per call, so reporting every used
     * feature means calling again until it returns false. Example: with an empty list,
     * autoIntensity 0 and autoBreastIntensity 0.5, it adds 100 and returns true. The next call
     * skips 100 and moves on.
     */
    fun addAutoTabs(set: MutableList<Int>, editInfo: MeldeVexRedactInfo): Boolean {
        val oldSize = set.size
        if (!set.contains(60) && editInfo.autoIntensity != 0f) {
            set.add(60)
            track("应用", "自动", "waist_slim")
        } else if (!set.contains(61) && editInfo.autoIntensity1 != 0f) {
            set.add(61)
            track("应用", "自动", "waist1")
        } else if (!set.contains(62) && editInfo.autoIntensity2 != 0f) {
            set.add(62)
            track("应用", "自动", "waist2")
        } else if (!set.contains(63) && editInfo.autoIntensity3 != 0f) {
            track("应用", "自动", "waist3")
            set.add(63)
        } else if (!set.contains(100) && editInfo.autoBreastIntensity != 0f) {
            track("应用", "自动", "boob")
            set.add(100)
        } else if (!set.contains(120) && (editInfo.autoHipRightIntensity != 0f || editInfo.autoHipLeftIntensity != 0f)) {
            track("应用", "自动", "hip")
            set.add(120)
        } else if (!set.contains(122) && editInfo.autoLiftIntensity != 0f) {
            track("应用", "自动", "lift")
            set.add(122)
        } else if (!set.contains(40) && editInfo.autoStretchIntensity != 0f) {
            track("应用", "自动", "taller")
            set.add(40)
        } else if (!set.contains(42) && editInfo.autoSlimIntensity != 0f) {
            track("应用", "自动", "legs")
            set.add(42)
        } else if (!set.contains(110) && editInfo.autoNeckIntensity != 0f) {
            track("应用", "自动", "neck")
            set.add(110)
        } else if (!set.contains(70) && editInfo.size != 0f) {
            track("应用", "自动", "shrink")
            set.add(70)
        } else if (!set.contains(71) && editInfo.offset != 0f) {
            track("应用", "自动", "longer")
            set.add(71)
        } else if (!set.contains(140) && editInfo.autoBellyIntensity != 0f) {
            track("应用", "自动", "belly")
            set.add(140)
        } else if (!set.contains(111) && editInfo.slimShoulderIntensity != 0f) {
            track("应用", "自动", "shoulder")
            set.add(111)
        } else if (!set.contains(112) && editInfo.angleShoulderIntensity != 0f) {
            track("应用", "自动", "broad")
            set.add(112)
        } else if (!set.contains(160) && editInfo.armAutoIntensity != 0f) {
            track("应用", "自动", "arms")
            set.add(160)
        } else if (!set.contains(161) && editInfo.armULIntensity != 0f) {
            track("应用", "自动", "upperL")
            set.add(161)
        } else if (!set.contains(163) && editInfo.armURIntensity != 0f) {
            track("应用", "自动", "upperR")
            set.add(163)
        } else if (!set.contains(162) && editInfo.armFLIntensity != 0f) {
            track("应用", "自动", "forearmL")
            set.add(162)
        } else if (!set.contains(164) && editInfo.armFRIntensity != 0f) {
            track("应用", "自动", "forearmR")
            set.add(164)
        } else if (!set.contains(73) && editInfo.skinIntensity != 0f) {
            track("应用", "自动", "skin")
            set.add(73)
        } else if (!set.contains(44) && editInfo.bodySmoothIntensity != 0f) {
            track("应用", "自动", "bodysmooth")
            set.add(44)
        }
        // True exactly when a branch fired, since each branch adds one id.
        return set.size != oldSize
    }

    /**
     * Unlike addAutoTabs, this scans the whole list and adds every used tab in one call. Ids that
     * the when does not list are never added.
     */
    fun addManualTabs(set: MutableList<Int>, manual: List<TabBean>, info: MeldeVexRedactInfo): Boolean {
        var flag = false
        for (tab in manual) {
            // Already-reported ids, including a tab repeated in manual, log no second event.
            if (set.contains(tab.id)) {
                continue
            }
            val used = when (tab.id) {
                64 -> info.slimRedactInfo.manualUsed()
                101 -> info.breastRedactInfo.manualUsed()
                50 -> info.manualLegsRedactInfo.manualUsed()
                121 -> info.hipRedactInfo.manualHipUsed()
                123 -> info.hipRedactInfo.manualLiftUsed()
                // This id reads the stretch intensity directly rather than calling a used check.
                43 -> info.legsRedactInfo.manualStretchIntensity != 0f
                76 -> info.shrinkRedactInfo.manualUsed()
                41 -> info.legsRedactInfo.manualUsed()
                141 -> info.bellyRedactInfo.manualUsed()
                165 -> info.armsRedactInfo.usedManual()
                else -> false
            }
            if (used) {
                track("应用", "手动", tab.innerName)
                set.add(tab.id)
                flag = true
            }
        }
        return flag
    }
}
