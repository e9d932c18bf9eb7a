package com.welnolix.video.redact.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual shrink circles (normalized centre and radius, signed strength) of the body editor.
 */
public class ManualShrinkRedactInfo extends BasicsRedactInfo {
    public final List<ManualShrinkInfo> manualShrinkInfos = new ArrayList<>();

    /**
     * The entry being edited; a blank one is added when the list is empty, so never null. Kept
     * out of the saved project (it is not a stored value).
     */
    @JSONField(serialize = false)
    public synchronized ManualShrinkInfo getManualBellyInfoLast() {
        if (manualShrinkInfos.isEmpty()) {
            ManualShrinkInfo info = new ManualShrinkInfo();
            manualShrinkInfos.add(info);
            return info;
        }
        return manualShrinkInfos.get(manualShrinkInfos.size() - 1);
    }

    /**
     * Strength is signed, so negative circles count as used. An empty list gives false.
     */
    public boolean manualUsed() {
        for (ManualShrinkInfo info : manualShrinkInfos) {
            if (info.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole list with copies of info's circles. No circle object is shared
     * afterwards.
     */
    public void updateIntensity(ManualShrinkRedactInfo info) {
        manualShrinkInfos.clear();
        for (ManualShrinkInfo shrinkInfo : info.manualShrinkInfos) {
            manualShrinkInfos.add(shrinkInfo.copy());
        }
    }

    @Override
    public ManualShrinkRedactInfo copy() {
        ManualShrinkRedactInfo info = new ManualShrinkRedactInfo();
        info.targetIndex = targetIndex;
        for (ManualShrinkInfo shrinkInfo : manualShrinkInfos) {
            info.manualShrinkInfos.add(shrinkInfo.copy());
        }
        return info;
    }

    public static class ManualShrinkInfo {
        public float centerX;
        public float centerY;
        public float radius;
        public float intensity;

        /**
         * All four fields are primitives, so this copy shares nothing.
         */
        public ManualShrinkInfo copy() {
            ManualShrinkInfo info = new ManualShrinkInfo();
            info.centerX = centerX;
            info.centerY = centerY;
            info.radius = radius;
            info.intensity = intensity;
            return info;
        }
    }
}
