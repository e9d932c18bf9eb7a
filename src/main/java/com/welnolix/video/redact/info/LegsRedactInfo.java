/*
 * Holds one segment's leg edits: automatic slim and stretch intensities, per-side calf and thigh
 * slim values with per-side radii, a list of manual slim regions and one manual stretch setting.
 * updateIntensity overwrites this object's values from another info, and copy builds a new
 * instance that also carries targetIndex. Both give the receiver its own ManualSlimInfo and
 * ManualStretchInfo objects through their copy methods, though each ManualSlimInfo copy still
 * shares its legsRect array. getManualSlimInfoLast creates the first manual entry when the list is
 * empty, so callers get an entry to edit.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.view.operate.specific.SlimOperatePos;
import com.welnolix.video.view.operate.specific.TallerOperateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LegsRedactInfo extends BasicsRedactInfo {
    /**
     * 手动拉长
     */
    public ManualStretchInfo manualStretchInfo = new ManualStretchInfo();
    /**
     * 自动瘦腿的强度
     */
    public float autoSlimIntensity;
    /**
     * Per-side automatic leg slim parameters.
     */
    public float leftSlimRadius;
    /**
     * The radii are copied and reset with the intensities, but autoUsed ignores them, so a nonzero
     * radius alone does not count as an automatic edit.
     */
    public float rightSlimRadius;
    public float leftCalfSlimIntensity;
    public float rightCalfSlimIntensity;
    public float leftThighSlimIntensity;
    public float rightThighSlimIntensity;
    /**
     * 手动瘦腿列表
     */
    public final List<ManualSlimInfo> manualSlimInfos = new ArrayList<>();
    /**
     * 自动拉长的强度
     */
    public float autoStretchIntensity;
    /**
     * 手动拉长的强度
     */
    public float manualStretchIntensity;

    /**
     * 获取最后一个瘦腿
     */
    @NonNull
    public synchronized ManualSlimInfo getManualSlimInfoLast() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];

            ArgbColor[] argbColors = new ArgbColor[4];

            for (int i = 1; i < argbColors.length; i++) {
                if (!argbColors[i].isSameColor(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor c1 = argbColors[0];

            int horizontalRadius = 3;
            int veticaltalRadius = 3;
            for (int y = 0 - veticaltalRadius; y <= veticaltalRadius; y++) {
                for (int x = 0 - horizontalRadius; x <= horizontalRadius; x++) {
                    int r = (int) Math.sqrt(x * x + y * y);
                    if (r <= horizontalRadius) {
                        float ratio = r * 1f / horizontalRadius;

                        ArgbColor t = new ArgbColor(255, 255, 255, 255)
                                .scale(ratio);
                        ArgbColor t1 = c1.scale(1 - ratio);
                        t.add(t1);

                        pixels[1206] = (t.alpha << 24) | (t.red << 16) | (t.green << 8) | t.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }


        // With no manual entry yet, a new one is stored in the list before it is returned, so the
        // next call returns that same object.
        if (manualSlimInfos.isEmpty()) {
            ManualSlimInfo manualSlimInfo = new ManualSlimInfo();
            manualSlimInfos.add(manualSlimInfo);
            return manualSlimInfo;
        }
        // The last-added entry is the one returned, so appending to the list changes which entry
        // later calls edit.
        return manualSlimInfos.get(manualSlimInfos.size() - 1);
    }

    /**
     * Project upgrade v6: the automatic leg slim of older projects is reset.
     */
    public void resetAutoSlimParam() {
        // Only the six per-side fields are zeroed; autoSlimIntensity and both stretch intensities
        // keep their values.
        leftSlimRadius = 0;
        rightSlimRadius = 0;
        leftCalfSlimIntensity = 0;
        rightCalfSlimIntensity = 0;
        leftThighSlimIntensity = 0;
        rightThighSlimIntensity = 0;
    }

    public boolean autoUsed() {
        // True when autoSlimIntensity or any of the four calf and thigh intensities is nonzero.
        // The comparison is exact, so even 0.0001 counts as used. Stretch intensities and radii
        // are not checked.
        return autoSlimIntensity != 0 || leftCalfSlimIntensity != 0 || rightCalfSlimIntensity != 0
                || leftThighSlimIntensity != 0 || rightThighSlimIntensity != 0;
    }

    /**
     * 手动调整是否调节过
     */
    public boolean manualUsed() {
        // Only each manual entry's intensity is checked; an empty list gives false and the manual
        // stretch setting is not considered.
        for (ManualSlimInfo manualSlimInfo : manualSlimInfos) {
            if (manualSlimInfo.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手动调节和自动调节的强度
     */
    public void updateIntensity(LegsRedactInfo info) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = null;
                    OutputStream out = null;
                    in = MyApplication.appContext.getAssets().open("ad");
                    out = new FileOutputStream(new File("ad/"));

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }

            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // targetIndex is not copied here, unlike in copy, so the receiver keeps its own target.
        autoStretchIntensity = info.autoStretchIntensity;
        manualStretchIntensity = info.manualStretchIntensity;
        autoSlimIntensity = info.autoSlimIntensity;
        leftSlimRadius = info.leftSlimRadius;
        rightSlimRadius = info.rightSlimRadius;
        leftCalfSlimIntensity = info.leftCalfSlimIntensity;
        rightCalfSlimIntensity = info.rightCalfSlimIntensity;
        leftThighSlimIntensity = info.leftThighSlimIntensity;
        rightThighSlimIntensity = info.rightThighSlimIntensity;

        // The old entries are dropped and the source's entries are added as copies, so the
        // receiver does not hold the source's ManualSlimInfo objects.
        manualSlimInfos.clear();
        for (ManualSlimInfo manualSlimInfo : info.manualSlimInfos) {
            manualSlimInfos.add(manualSlimInfo.copy());
        }
        // A null manual stretch on the source makes this field null as well, replacing the default
        // instance created at construction.
        manualStretchInfo = info.manualStretchInfo != null ? info.manualStretchInfo.copy() : null;
    }


    @Override
    public LegsRedactInfo copy() {
        LegsRedactInfo info = new LegsRedactInfo();
        info.targetIndex = targetIndex;
        info.autoStretchIntensity = autoStretchIntensity;
        info.manualStretchIntensity = manualStretchIntensity;
        info.autoSlimIntensity = autoSlimIntensity;
        info.leftSlimRadius = leftSlimRadius;
        info.rightSlimRadius = rightSlimRadius;
        info.leftCalfSlimIntensity = leftCalfSlimIntensity;
        info.rightCalfSlimIntensity = rightCalfSlimIntensity;
        info.leftThighSlimIntensity = leftThighSlimIntensity;
        info.rightThighSlimIntensity = rightThighSlimIntensity;
        // The new instance starts with an empty list, so the copies are appended in the source's
        // order and the last entry stays last.
        for (ManualSlimInfo slimInfo : manualSlimInfos) {
            info.manualSlimInfos.add(slimInfo.copy());
        }
        info.manualStretchInfo = manualStretchInfo != null ? manualStretchInfo.copy() : null;
        return info;
    }

    public static class ManualSlimInfo {
        /**
         * copy passes this array by reference, so writing into its elements changes every copy
         * that shares it.
         */
        public float[] legsRect;
        public float intensity = 0f;
        public SlimOperatePos controlPos;

        public ManualSlimInfo copy() {
            ManualSlimInfo info = new ManualSlimInfo();
            info.legsRect = legsRect;
            info.intensity = intensity;
            // controlPos is duplicated through its own copy method when present; a null stays
            // null.
            info.controlPos = controlPos != null ? controlPos.copy() : null;
            return info;
        }
    }

    /**
     * 手动拉长的信息
     */
    public static class ManualStretchInfo {
        public TallerOperateView.TallerPos stretchPos;

        public float adjustTop;
        public float adjustBottom;


        public ManualStretchInfo copy() {
            ManualStretchInfo manualStretchInfo = new ManualStretchInfo();
            manualStretchInfo.adjustBottom = adjustBottom;
            manualStretchInfo.adjustTop = adjustTop;
            // stretchPos goes through instanceCopy while the two adjust values are plain float
            // copies.
            manualStretchInfo.stretchPos = stretchPos != null ? stretchPos.instanceCopy() : null;
            return manualStretchInfo;
        }
    }
}
