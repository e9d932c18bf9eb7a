/*
 * Represents a step with a step id from BasicsRedactStep, a list of RedactSegment entries holding
 * HipRedactInfo, and an int person value. hasId answers whether any listed segment carries a given
 * id. Each call also decrements the inherited useLessFlag and caps it at 5.
 */
package com.welnolix.video.redact.step;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.HipRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class HipRedactStep extends BasicsRedactStep {

    /**
     * Stored by reference from the constructor. If it is null, hasId returns false without
     * looping.
     */
    public List<RedactSegment<HipRedactInfo>> segments;
    public int person;

    public HipRedactStep() {
    }

    /**
     * Forwards stepId to the base class and keeps the list and person exactly as passed.
     */
    public HipRedactStep(int stepId, List<RedactSegment<HipRedactInfo>> segments,int person) {
        super(stepId);
        this.segments = segments;
        this.person=person;
    }

    public boolean hasId(int redactId) {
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
        // Every call lowers the counter by one. Values still above 5 are then set to 5, so 6
        // becomes 5 and 100 becomes 5.
        if ((--useLessFlag) > 5) {
            useLessFlag = 5;
        }
        if (segments == null) {
            return false;
        }
        // The scan stops on the first exact id match. Finding none, including with an empty list,
        // yields false.
        for (RedactSegment<HipRedactInfo> segment : segments) {
            if (segment.id == redactId) {
                return true;
            }
        }
        return false;
    }
}
