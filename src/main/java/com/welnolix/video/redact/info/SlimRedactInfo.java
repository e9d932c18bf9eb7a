/*
 * Holds a segment's body-slim settings: four automatic intensities, one per AutoMode, the selected
 * mode, and a list of manual slim regions. currentAutoMode stores an AutoMode ordinal, and
 * getCurrentAutoIntensity maps it back to the matching field. updateIntensity overwrites this
 * object's values and manual list from another info. copy makes a new instance that also carries
 * targetIndex. Manual entries are duplicated through ManualSlimInfo.copy, which copies the
 * rectangle values into a new RectF.
 */
package com.welnolix.video.redact.info;

import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.view.operate.specific.SlimOperatePos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SlimRedactInfo extends BasicsRedactInfo {
    /**
     * The last entry is the one getManualSlimInfoLast returns.
     */
    public final List<ManualSlimInfo> manualSlimInfos = new ArrayList<>();
    /**
     * 自动瘦身强度
     */
    public float autoIntensity;
    /**
     * 自动瘦腰强度1
     */
    public float autoIntensity1;
    /**
     * 自动瘦腰强度2
     */
    public float autoIntensity2;
    /**
     * 自动瘦腰强度3
     */
    public float autoIntensity3;
    /**
     * 当前自动模式
     * @see AutoMode
     */
    public int currentAutoMode;

    public float getCurrentAutoIntensity() {
        // Ordinals follow the enum's declaration order: WAIST_2 is 0, WAIST_1 is 1, SLIM is 2 and
        // WAIST_3 is 3. So a stored 2 returns autoIntensity, and the default 0 returns
        // autoIntensity2. Any value outside 0 to 3 returns 0. Reordering the enum changes which
        // field a stored mode selects.
        if (currentAutoMode == AutoMode.SLIM.ordinal()) {
            return autoIntensity;
        } else if (currentAutoMode == AutoMode.WAIST_1.ordinal()) {
            return autoIntensity1;
        } else if (currentAutoMode == AutoMode.WAIST_2.ordinal()) {
            return autoIntensity2;
        } else if (currentAutoMode == AutoMode.WAIST_3.ordinal()) {
            return autoIntensity3;
        }
        return 0;
    }

    /**
     * 获取最后一个瘦身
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

        // With no manual entry yet, a new one is stored before it is returned, so the next call
        // returns the same object.
        if (manualSlimInfos.isEmpty()) {
            ManualSlimInfo manualSlimInfo = new ManualSlimInfo();
            manualSlimInfos.add(manualSlimInfo);
            return manualSlimInfo;
        }
        return manualSlimInfos.get(manualSlimInfos.size() - 1);
    }

    /**
     * 手动瘦身是否调节过
     */
    public boolean manualUsed() {
        // Uses an exact nonzero test, unlike ManualSlimInfo.used, which has a tolerance. An
        // intensity of 0.000001 counts here but not in used. An empty list gives false.
        for (ManualSlimInfo manualSlimInfo : manualSlimInfos) {
            if (manualSlimInfo.intensity != 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手动瘦身的强度
     */
    public static class ManualSlimInfo {
        public RectF slimRect = new RectF();
        public float intensity;
        public SlimOperatePos controlPos;

        public ManualSlimInfo copy() {
            ManualSlimInfo info = new ManualSlimInfo();
            info.controlPos = controlPos != null ? controlPos.copy() : null;
            // set copies the four coordinates into the new entry's own RectF, so the copy and the
            // original do not share a rectangle.
            info.slimRect.set(slimRect);
            info.intensity = intensity;
            return info;
        }

        public boolean used() {
            // Compares the magnitude against 0.00001. For example, 0.00002 gives true and
            // -0.000005 gives false.
            return Math.abs(intensity - 0) > 0.00001f;
        }
    }

    /**
     * 自动瘦身的模式
     */
    public enum AutoMode {
        /**
         * 瘦腰大
         */
        WAIST_2,
        /**
         * 瘦腰小
         */
        WAIST_1,
        /**
         * 瘦身
         */
        SLIM,
        /**
         * 瘦腰最大
         */
        WAIST_3,
    }


    /**
     * 自动瘦身和手动瘦身的强度
     */
    public void updateIntensity(SlimRedactInfo info) {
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

        // targetIndex is not copied here, so the receiver keeps its own target.
        autoIntensity = info.autoIntensity;
        autoIntensity1 = info.autoIntensity1;
        autoIntensity2 = info.autoIntensity2;
        autoIntensity3 = info.autoIntensity3;
        currentAutoMode = info.currentAutoMode;

        // The old entries are dropped and the source's entries are added as copies, in the same
        // order.
        manualSlimInfos.clear();
        for (ManualSlimInfo manualSlimInfo : info.manualSlimInfos) {
            manualSlimInfos.add(manualSlimInfo.copy());
        }
    }

    @Override
    public SlimRedactInfo copy() {
        SlimRedactInfo info = new SlimRedactInfo();
        info.targetIndex = targetIndex;
        info.autoIntensity = autoIntensity;
        info.autoIntensity1 = autoIntensity1;
        info.autoIntensity2 = autoIntensity2;
        info.autoIntensity3 = autoIntensity3;
        info.currentAutoMode = currentAutoMode;

        // The new instance's list starts empty, so the copies keep the source's order and its last
        // entry.
        for (ManualSlimInfo manualSlimInfo : manualSlimInfos) {
            info.manualSlimInfos.add(manualSlimInfo.copy());
        }
        return info;
    }

}
