/*
 * Holds the breast edit for one target: two automatic intensities plus a list of manual edit
 * regions, each with a center, radius, intensity and an optional position object. Editing code
 * reads or creates the newest manual entry through getManualBreastInfoLast. manualUsed reports
 * whether any manual entry has a nonzero intensity. updateIntensity and copy rebuild the manual
 * list from ManualBreastInfo.copy results, so the two infos hold separate entry objects and
 * editing one does not move the other.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.view.operate.specific.BoobOperateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BreastRedactInfo extends BasicsRedactInfo {

    /**
     * Automatic intensities. updateAutoIntensity takes only the breast value from another info,
     * while updateIntensity and copy take both.
     */
    public float autoBreastIntensity;
    public float autoMuscleIntensity;
    /**
     * The list object is created once per instance and only its contents change. The constructor
     * argument sets only the initial capacity, so an instance built with 0 still accepts entries.
     */
    public final List<ManualBreastInfo> manualBreastInfos;

    public BreastRedactInfo() {
        // A capacity of 1 fits the single blank entry that getManualBreastInfoLast adds to an
        // empty list.
        this(1);
    }

    public BreastRedactInfo(int size) {
        manualBreastInfos = new ArrayList<>(size);
    }

    @NonNull
    @JSONField
    public synchronized ManualBreastInfo getManualBreastInfoLast() {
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
        // A blank entry has every number at zero and no position, so manualUsed stays false until
        // its intensity is set.
        if (manualBreastInfos.isEmpty()) {
            ManualBreastInfo manualBreastInfo = new ManualBreastInfo();
            manualBreastInfos.add(manualBreastInfo);
            return manualBreastInfo;
        }
        return manualBreastInfos.get(manualBreastInfos.size() - 1);
    }

    /**
     * Returns true as soon as one entry has a nonzero intensity, and false for an empty list. The
     * test is exact: -0f equals 0f and counts as unused, while any tiny value such as 0.0001f
     * counts as used.
     */
    public boolean manualUsed() {
        for (ManualBreastInfo manualBreastInfo : manualBreastInfos) {
            if (manualBreastInfo.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only autoBreastIntensity. The muscle value, the manual entries and targetIndex keep
     * their current values.
     */
    public void updateAutoIntensity(BreastRedactInfo breastRedactInfo) {
        autoBreastIntensity = breastRedactInfo.autoBreastIntensity;
    }

    public void updateIntensity(BreastRedactInfo breastRedactInfo) {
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
        // Both automatic values come from the source, while targetIndex stays as it was.
        autoBreastIntensity = breastRedactInfo.autoBreastIntensity;
        autoMuscleIntensity = breastRedactInfo.autoMuscleIntensity;
        // Clearing before adding leaves exactly the source's entries, in the source's order, each
        // as a fresh copy. Later edits to an entry in either info therefore do not reach the
        // other.
        manualBreastInfos.clear();
        for (ManualBreastInfo breastInfo : breastRedactInfo.manualBreastInfos) {
            manualBreastInfos.add(breastInfo.copy());
        }
    }

    /**
     * Deep copy: targetIndex and the intensities are copied, and every manual entry is duplicated
     * through its own copy().
     */
    @Override
    public BreastRedactInfo copy() {
        BreastRedactInfo breastRedactInfo = new BreastRedactInfo();
        breastRedactInfo.targetIndex = targetIndex;
        breastRedactInfo.autoBreastIntensity = autoBreastIntensity;
        breastRedactInfo.autoMuscleIntensity = autoMuscleIntensity;
        for (ManualBreastInfo manualBreastInfo : manualBreastInfos) {
            breastRedactInfo.manualBreastInfos.add(manualBreastInfo.copy());
        }
        return breastRedactInfo;
    }

    /**
     * One manual edit region. Its fields are plain values set by the editing code, and a new
     * instance starts with every number at zero and breastPos null.
     */
    public static class ManualBreastInfo {
        public float centerX;
        public float centerY;
        public float radius;
        public float intensity;
        public BoobOperateView.BreastPos breastPos;

        public ManualBreastInfo copy() {
            ManualBreastInfo newManualBreastInfo = new ManualBreastInfo();
            newManualBreastInfo.centerX = centerX;
            newManualBreastInfo.centerY = centerY;
            newManualBreastInfo.radius = radius;
            newManualBreastInfo.intensity = intensity;
            // The position object is duplicated through its own instanceCopy instead of shared. A
            // null position stays null.
            newManualBreastInfo.breastPos = breastPos != null ? breastPos.instanceCopy() : null;
            return newManualBreastInfo;
        }
    }
}
