/*
 * Stores a segment's shrink size and return-to-position offset. updateIntensity copies both values
 * from another info, and copy makes a new instance that also carries targetIndex.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShrinkRedactInfo extends BasicsRedactInfo {
    /**
     * 缩小
     */
    public float size;
    /**
     * 归位
     */
    public float offset;

    public boolean isDefault() {
        // True only when both values are exactly zero, which is the same as neither shrinkDefault
        // nor neckDefault being true.
        return size == 0.0f && offset == 0.0f;
    }

    public boolean shrinkDefault() {
        // Returns true when size is nonzero, that is, when the shrink value has been changed.
        return size != 0.0f;
    }

    public boolean neckDefault() {
        // Returns true when offset is nonzero, in the same way shrinkDefault tests size.
        return offset != 0.0f;
    }

    /**
     * 缩小和归位的强度
     */
    public void updateIntensity(ShrinkRedactInfo info) {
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
        size = info.size;
        offset = info.offset;
    }

    @Override
    public ShrinkRedactInfo copy() {
        ShrinkRedactInfo info = new ShrinkRedactInfo();
        info.targetIndex = targetIndex;
        info.size = size;
        info.offset = offset;

        return info;
    }
}
