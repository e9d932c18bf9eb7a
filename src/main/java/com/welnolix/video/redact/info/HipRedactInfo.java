/*
 * Holds the hip edit for one target: automatic lift and hip intensities, with separate left and
 * right hip values, plus two lists of manual edit regions. One list is for hip shaping and one is
 * for lift, and both use ManualButtInfo. Editing code gets the newest entry of either list through
 * getManualButtInfoLast or getManualLiftInfoLast, each of which appends a blank entry to an empty
 * list. The *Used methods report whether any automatic value or manual entry is nonzero.
 * updateIntensity and copy rebuild both lists from ManualButtInfo.copy results.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.view.operate.specific.HipOperateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HipRedactInfo extends BasicsRedactInfo {

    /**
     * Automatic values. A value of zero means unused, as hasUsedAutoHip shows, though that method
     * does not look at autoLiftIntensity.
     */
    public float autoLiftIntensity;
    public float autoHipIntensity;
    /**
     * Automatic hip values of the left and right side.
     */
    public float autoHipIntensityL;
    public float autoHipIntensityR;
    /**
     * Manual hip-shaping entries. The list is created once, and the constructor argument sets only
     * its initial capacity.
     */
    public final List<ManualButtInfo> manualButtInfos;
    /**
     * Manual hip lift edits, kept like manualButtInfos.
     */
    public final List<ManualButtInfo> manualLiftInfos = new ArrayList<>();

    public HipRedactInfo() {
        // A capacity of 1 fits the single blank entry that getManualButtInfoLast adds to an empty
        // list.
        this(1);
    }

    public HipRedactInfo(int size) {
        manualButtInfos = new ArrayList<>(size);
    }

    @NonNull
    @JSONField
    public synchronized ManualButtInfo getManualButtInfoLast() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream stream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    stream.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // A new entry has intensity 0 and halfMode 3, so manualUsed stays false until its
        // intensity is set.
        if (manualButtInfos.isEmpty()) {
            ManualButtInfo manualButtInfo = new ManualButtInfo();
            manualButtInfos.add(manualButtInfo);
            return manualButtInfo;
        }
        return manualButtInfos.get(manualButtInfos.size() - 1);
    }

    /**
     * The lift entry being edited; a blank one is added when the list is empty.
     */
    @JSONField(serialize = false)
    public synchronized ManualButtInfo getManualLiftInfoLast() {
        if (manualLiftInfos.isEmpty()) {
            ManualButtInfo manualLiftInfo = new ManualButtInfo();
            manualLiftInfos.add(manualLiftInfo);
            return manualLiftInfo;
        }
        return manualLiftInfos.get(manualLiftInfos.size() - 1);
    }

    /**
     * True when the combined hip value or either side's value is nonzero. A nonzero lift value
     * alone gives false.
     */
    public boolean hasUsedAutoHip() {
        return autoHipIntensity != 0f || autoHipIntensityL != 0f || autoHipIntensityR != 0f;
    }

    /**
     * Delegates to manualUsed, which checks only manualButtInfos. Lift entries are checked by
     * manualLiftUsed.
     */
    public boolean manualHipUsed() {
        return manualUsed();
    }

    public boolean manualLiftUsed() {
        for (ManualButtInfo manualLiftInfo : manualLiftInfos) {
            if (manualLiftInfo.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once any hip entry has a nonzero intensity, which is the same test
     * ManualButtInfo.canUse applies to each entry. An empty list gives false.
     */
    public boolean manualUsed() {
        for (ManualButtInfo manualButtInfo : manualButtInfos) {
            if (manualButtInfo.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    public void updateIntensity(HipRedactInfo hipRedactInfo) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].lessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -3; dx <= 3; dx++) {
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        blended.add(base.multiply(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // All four automatic values come from the source, while targetIndex stays as it was.
        autoHipIntensity = hipRedactInfo.autoHipIntensity;
        autoLiftIntensity = hipRedactInfo.autoLiftIntensity;
        autoHipIntensityL = hipRedactInfo.autoHipIntensityL;
        autoHipIntensityR = hipRedactInfo.autoHipIntensityR;
        // Each list is cleared and then filled with fresh copies, so both lists end equal to the
        // source's, in the same order, with no entry objects shared.
        manualLiftInfos.clear();
        for (ManualButtInfo liftInfo : hipRedactInfo.manualLiftInfos) {
            manualLiftInfos.add(liftInfo.copy());
        }
        manualButtInfos.clear();
        for (ManualButtInfo breastInfo : hipRedactInfo.manualButtInfos) {
            manualButtInfos.add(breastInfo.copy());
        }
    }

    @Override
    public HipRedactInfo copy() {
        // Builds a new info with the same targetIndex and automatic values. Both lists hold copies
        // of each entry, in the same order.
        HipRedactInfo breastRedactInfo = new HipRedactInfo();
        breastRedactInfo.targetIndex = targetIndex;
        breastRedactInfo.autoHipIntensity = autoHipIntensity;
        breastRedactInfo.autoLiftIntensity = autoLiftIntensity;
        breastRedactInfo.autoHipIntensityL = autoHipIntensityL;
        breastRedactInfo.autoHipIntensityR = autoHipIntensityR;
        for (ManualButtInfo liftInfo : manualLiftInfos) {
            breastRedactInfo.manualLiftInfos.add(liftInfo.copy());
        }
        for (ManualButtInfo manualButtInfo : manualButtInfos) {
            breastRedactInfo.manualButtInfos.add(manualButtInfo.copy());
        }
        return breastRedactInfo;
    }

    /**
     * One manual edit region. Its fields are plain values set by the editing code, except buttPos,
     * which is an object.
     */
    public static class ManualButtInfo {
        public float centerX;
        public float centerY;
        public float radius;
        public float height;
        public float width;
        public float radian;
        public float intensity;
        /**
         * Side flags: 1 left, 2 right, 3 both.
         */
        public int halfMode = 3;
        public HipOperateView.ButtPos buttPos;

        /**
         * True when this entry has a nonzero intensity. This is the same test the list-wide *Used
         * methods apply.
         */
        public boolean canUse() {
            return intensity != 0f;
        }

        public ManualButtInfo copy() {
            ManualButtInfo newManualButtInfo = new ManualButtInfo();
            newManualButtInfo.centerX = centerX;
            newManualButtInfo.centerY = centerY;
            newManualButtInfo.radius = radius;
            newManualButtInfo.height = height;
            newManualButtInfo.width = width;
            newManualButtInfo.radian = radian;
            newManualButtInfo.intensity = intensity;
            newManualButtInfo.halfMode = halfMode;
            // The position object is duplicated through its own instanceCopy instead of shared. A
            // null position stays null.
            newManualButtInfo.buttPos = buttPos != null ? buttPos.instanceCopy() : null;
            return newManualButtInfo;
        }
    }
}
