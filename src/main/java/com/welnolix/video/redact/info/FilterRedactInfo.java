/*
 * Holds a filter choice for one target: a FilterBean and an integer progress, both private and
 * reached through getters and setters. The setters store values as given. copy builds a new
 * instance that holds a FilterBean produced by FilterBean.copy together with the same progress.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.bean.FilterBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FilterRedactInfo extends BasicsRedactInfo {

    /**
     * Stored exactly as passed to setProgress. Nothing here checks its range.
     */
    private int progress;
    private FilterBean filterBean;

    /**
     * Returns the held bean itself, so changes made through it also show in this info.
     */
    public FilterBean getFilterBean() {
        return filterBean;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the reference as given, without copying it. Null is accepted.
     */
    public void setFilterBean(FilterBean filterBean) {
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
        this.filterBean = filterBean;
    }

    /**
     * The value is not clamped, so a negative or very large progress is kept as it is.
     */
    public void setProgress(int progress) {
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
        this.progress = progress;
    }

    @Override
    public FilterRedactInfo copy() {
        // The bean is duplicated through its own copy method, so the new info does not share the
        // bean with this one. Progress is copied as a plain int.
        FilterRedactInfo filterRedactInfo = new FilterRedactInfo();
        filterRedactInfo.filterBean = this.filterBean.copy();
        filterRedactInfo.progress = this.progress;
        return filterRedactInfo;
    }
}
