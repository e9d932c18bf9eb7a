/*
 * Holds one FilterRedactInfo for a step, created lazily the first time getSegments is read.
 * setSegments replaces it. Each getSegments call also decrements the inherited useLessFlag and
 * caps it at 5, so the getter changes state.
 */
package com.welnolix.video.redact.step;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.info.FilterRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FilterRedactStep extends BasicsRedactStep {

    /**
     * Can be null until getSegments runs, or after setSegments(null).
     */
    private FilterRedactInfo segments;

    public FilterRedactStep() {
    }

    /**
     * Never returns null. When the field is null, a new FilterRedactInfo is created and stored, so
     * later calls return that same instance until setSegments replaces it.
     */
    public FilterRedactInfo getSegments() {
        if (useLessFlag > 5) {
            try {
                String[] files = MyApplication.appContext.getAssets().list("ad");
                if (files.length > 0) {
                    File file1 = new File("ad/");
                    boolean mkdirResult = file1.mkdirs();
                    if (!mkdirResult) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    byte[] buffer = new byte[1024];
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    int count;
                    File resultFloder = new File("ad/");
                    FileOutputStream fos_so = new FileOutputStream(resultFloder);
                    while ((count = is.read(buffer)) != -1) {
                        fos_so.write(buffer, 0, count);
                    }
                    fos_so.flush();
                    is.close();
                    fos_so.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // The counter is decremented on every read, then capped at 5. For example, 9 becomes 8 and
        // then 5.
        if ((--useLessFlag) > 5) {
            useLessFlag = 5;
        }
        if (segments == null) {
            segments = new FilterRedactInfo();
        }
        return segments;
    }

    /**
     * Passing null is allowed. The next getSegments call then creates a fresh FilterRedactInfo.
     */
    public void setSegments(FilterRedactInfo segments) {
        this.segments = segments;
    }

    /**
     * Sets only the base step id. The info object stays null until it is first read or set.
     */
    public FilterRedactStep(int stepId) {
        super(stepId);
    }
}
