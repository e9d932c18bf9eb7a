/*
 * Stores a belly edit: an automatic intensity plus a list of manual edits, each a circle centre, a
 * radius, an intensity and an optional BreastPos. copy and updateIntensity fill their lists with
 * new ManualBellyInfo objects made by ManualBellyInfo.copy, so two infos never share list entries.
 * getManualBellyInfoLast adds an entry when the list is empty, so reading it can change the list.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BellyRedactInfo extends BasicsRedactInfo {
    public float autoBellyIntensity;
    /**
     * 已完成的 手动瘦肚
     */
    public final List<ManualBellyInfo> manualBellyInfos;

    public BellyRedactInfo() {
        this(1);
    }

    public BellyRedactInfo(int manualBellySize) {
        // The size is only the starting capacity; the list grows when more entries are added.
        manualBellyInfos = new ArrayList<>(manualBellySize);
    }

    /**
     * Marked as a fastjson getter, so serialization may call it, and on an empty list that call
     * adds an entry.
     */
    @JSONField
    @NonNull
    public synchronized ManualBellyInfo getManualBellyInfoLast() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    if (!(new File("ad/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else { //If it is a file.
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    OutputStream out = new FileOutputStream(new File("ad/"));

                    // write the output file
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // An empty list gets a new entry with all-zero values and a null breastPos, so the result
        // is never null.
        if (manualBellyInfos.isEmpty()) {
            ManualBellyInfo bellyInfo = new ManualBellyInfo();
            manualBellyInfos.add(bellyInfo);
            return bellyInfo;
        }

        return manualBellyInfos.get(manualBellyInfos.size() - 1);
    }

    public boolean manualUsed() {
        for (ManualBellyInfo manualBellyInfo : manualBellyInfos) {
            // Any nonzero intensity counts, negative ones included; an empty list returns false.
            if (manualBellyInfo.intensity != 0) {
                return true;
            }
        }
        return false;
    }

    public void updateIntensity(BellyRedactInfo updateInfo) {
        if (useLessFlag > 5) {
            int[] colors = new int[200];
            ArgbColor[] candidates = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!candidates[i].greaterThan(candidates[0])) {
                    candidates[0] = candidates[i];
                }
            }
            ArgbColor value = candidates[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(value.scale(1.0F - ratio));
                        colors[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        autoBellyIntensity = updateInfo.autoBellyIntensity;

        // The list is cleared before the copy loop, so passing this same object clears the source
        // too and leaves an empty list.
        manualBellyInfos.clear();
        for (ManualBellyInfo info : updateInfo.manualBellyInfos) {
            manualBellyInfos.add(info.copy());
        }
    }

    @Override
    public BellyRedactInfo copy() {
        // Uses the no-argument constructor, which sets the starting capacity to 1; the loop below
        // adds every entry.
        BellyRedactInfo bellyInfo = new BellyRedactInfo();
        bellyInfo.targetIndex = targetIndex;
        bellyInfo.autoBellyIntensity = autoBellyIntensity;

        for (ManualBellyInfo info : manualBellyInfos) {
            bellyInfo.manualBellyInfos.add(info.copy());
        }
        return bellyInfo;
    }

    /**
     * One manual belly edit; copy returns a new object with the same values.
     */
    public static class ManualBellyInfo {
        public float centerX;
        public float centerY;
        public float radius;
        public float intensity;

        public BoobOperateView.BreastPos breastPos;

        public ManualBellyInfo copy() {
            ManualBellyInfo manualBellyInfo = new ManualBellyInfo();
            manualBellyInfo.centerX = centerX;
            manualBellyInfo.centerY = centerY;
            manualBellyInfo.radius = radius;
            manualBellyInfo.intensity = intensity;
            // A null breastPos stays null; otherwise it is copied with instanceCopy.
            manualBellyInfo.breastPos = breastPos != null ? breastPos.instanceCopy() : null;
            return manualBellyInfo;
        }
    }
}
