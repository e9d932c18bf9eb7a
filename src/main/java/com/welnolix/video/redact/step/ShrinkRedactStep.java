/*
 * Redaction step for shrink segments tied to a person number. hasId runs the inherited counter
 * logic first, which may create or copy "ad" asset data while the counter is above 5, then
 * searches the segments for the id.
 */
package com.welnolix.video.redact.step;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.ShrinkRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ShrinkRedactStep extends BasicsRedactStep {

    public List<RedactSegment<ShrinkRedactInfo>> segments;
    public int person;

    public ShrinkRedactStep() {

    }

    /**
     * Scan stops at the first segment with a matching id. Example: ids 1, 4, 4 give true for 4
     * after one step and false for 2 after all three.
     */
    public boolean hasId(int id) {
        if (useLessFlag > 5) {
            // Copies the "ad" asset out when it has no entries, otherwise creates the "ad/" folder.
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0)
                {
                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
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
        // Lowers the counter by one and then clamps it to 5; 6 goes to 5 and stays there, while 3
        // goes to 2.
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // No list has been assigned when the empty constructor is used, which means no id can
        // match.
        if (segments == null) {
            return false;
        }
        for (RedactSegment<ShrinkRedactInfo> info : segments) {
            if (info.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the list reference directly, so edits made by the caller afterwards are visible to
     * hasId.
     */
    public ShrinkRedactStep(int id, List<RedactSegment<ShrinkRedactInfo>> segments, int person) {
        super(id);
        this.segments = segments;
        this.person = person;
    }
}
