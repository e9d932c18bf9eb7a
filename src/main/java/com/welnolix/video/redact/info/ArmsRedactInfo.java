package com.welnolix.video.redact.info;

import android.graphics.RectF;

import com.welnolix.video.view.operate.specific.SlimOperatePos;

import java.util.ArrayList;
import java.util.List;

/**
 * Arm slimming of one person: an overall value (allArms) that the auto tab copies onto the four
 * arm parts, plus manual slim rectangles.
 */
public class ArmsRedactInfo extends BasicsRedactInfo {
    /**
     * allArms on its own doesn't count as used; only the four parts do, after
     * setArmIntensityByAuto.
     */
    public float allArms;
    public float leftUpper;
    public float leftForearm;
    public float rightUpper;
    public float rightForearm;
    public final List<ManualInfo> manualInfoList = new ArrayList<>();

    /**
     * Sets every arm part to allArms.
     */
    public void setArmIntensityByAuto() {
        leftUpper = allArms;
        leftForearm = allArms;
        rightUpper = allArms;
        rightForearm = allArms;
    }

    /**
     * The last manual entry; when there is none, create adds and returns a blank one, otherwise
     * null is returned.
     */
    public synchronized ManualInfo getManualSlimInfoLast(boolean create) {
        if (manualInfoList.isEmpty()) {
            if (!create) {
                return null;
            }
            ManualInfo manualInfo = new ManualInfo();
            manualInfoList.add(manualInfo);
            return manualInfo;
        }
        return manualInfoList.get(manualInfoList.size() - 1);
    }

    public boolean usedAuto() {
        // Compared with exactly 0, so any nonzero value, however small, counts as used.
        return leftUpper != 0 || leftForearm != 0 || rightUpper != 0 || rightForearm != 0;
    }

    public boolean usedManual() {
        for (ManualInfo manualInfo : manualInfoList) {
            if (manualInfo.used()) {
                return true;
            }
        }
        return false;
    }

    public boolean used() {
        return usedAuto() || usedManual();
    }

    @Override
    public ArmsRedactInfo copy() {
        ArmsRedactInfo info = new ArmsRedactInfo();
        // Deep copy: each manual entry, with its rect and control position, is copied, so edits to
        // the copy don't reach this info.
        info.targetIndex = targetIndex;
        info.allArms = allArms;
        info.leftUpper = leftUpper;
        info.leftForearm = leftForearm;
        info.rightUpper = rightUpper;
        info.rightForearm = rightForearm;
        for (ManualInfo manualInfo : manualInfoList) {
            info.manualInfoList.add(manualInfo.copy());
        }
        return info;
    }

    /**
     * One manual slim rectangle (content coordinates), its angle and strength.
     */
    public static class ManualInfo {
        /**
         * copy can leave this null when the source's rect was null.
         */
        public RectF slimRect = new RectF();
        public float radian;
        public float intensity;
        public SlimOperatePos controlPos;

        public boolean used() {
            // A rect with zero intensity does not count as used.
            return intensity != 0;
        }

        public ManualInfo copy() {
            ManualInfo info = new ManualInfo();
            info.slimRect = slimRect != null ? new RectF(slimRect) : null;
            info.radian = radian;
            info.intensity = intensity;
            info.controlPos = controlPos != null ? controlPos.copy() : null;
            return info;
        }
    }
}
