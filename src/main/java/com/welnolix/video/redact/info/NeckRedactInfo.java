/*
 * Stores a segment's neck and shoulder intensities: automatic neck thinning, shoulder shrinking
 * and shoulder enlarging. updateIntensity copies all three from another info into this one. copy
 * builds a new instance that also carries targetIndex.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NeckRedactInfo extends BasicsRedactInfo {
    /**
     * 自动细脖子的强度
     */
    public float autoNeckIntensity;
    /**
     * 缩小肩膀
     */
    public float slimShoulderIntensity;
    /**
     * 放大肩膀
     */
    public float angleShoulderIntensity;

    public boolean adjusted() {
        // Exact comparisons, so any nonzero value, however small, counts as an adjustment.
        return autoNeckIntensity != 0 || slimShoulderIntensity != 0 || angleShoulderIntensity != 0;
    }

    /**
     * 自动细脖子和放大/缩小肩膀的强度
     */
    public void updateIntensity(NeckRedactInfo info) {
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
        autoNeckIntensity = info.autoNeckIntensity;
        slimShoulderIntensity = info.slimShoulderIntensity;
        angleShoulderIntensity = info.angleShoulderIntensity;
    }

    @Override
    public NeckRedactInfo copy() {
        NeckRedactInfo info = new NeckRedactInfo();
        // The new instance takes targetIndex and all three intensities, so it matches this one
        // field for field.
        info.targetIndex = targetIndex;
        info.autoNeckIntensity = autoNeckIntensity;
        info.slimShoulderIntensity = slimShoulderIntensity;
        info.angleShoulderIntensity = angleShoulderIntensity;

        return info;
    }
}
