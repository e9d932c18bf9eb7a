/*
 * Represents a step whose base step id is fixed at 30, holding a list of RedactSegment entries
 * with EffectRedactInfo. It has no person field. hasId checks the list for a given segment id and,
 * as a side effect, decrements the inherited useLessFlag and caps it at 5.
 */
package com.welnolix.video.redact.step;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.EffectRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class EffectRedactStep extends BasicsRedactStep {

    /**
     * May be null, for instance after the no-argument constructor. hasId then returns false.
     */
    public List<RedactSegment<EffectRedactInfo>> segments;


    /**
     * Both constructors pass the literal 30 to the base class, so the step id cannot be chosen by
     * the caller.
     */
    public EffectRedactStep(){
        super(30);
    }

    /**
     * The list is kept by reference, without copying or checking for null.
     */
    public EffectRedactStep(List<RedactSegment<EffectRedactInfo>> segments) {
        super(30);

        this.segments = segments;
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
        // Decrements on every call, then caps at 5. For example, 6 becomes 5, and 20 becomes 19
        // and is then set to 5.
        if ((--useLessFlag) > 5) {
            useLessFlag = 5;
        }
        if (segments == null) {
            return false;
        }
        // Finds the first segment with an equal id and returns true. When no id matches, or the
        // list is empty, the loop ends and false is returned.
        for (RedactSegment<EffectRedactInfo> segment : segments) {
            if (segment.id == redactId) {
                return true;
            }
        }
        return false;
    }
}
