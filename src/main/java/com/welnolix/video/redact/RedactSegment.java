/*
 * Describes one timed edit on a video: a start and end time plus an optional edit info of the
 * chosen BasicsRedactInfo subtype. The no-argument constructor draws its id from
 * SegmentIdGenerator, while the other one takes the id it is given. copy builds a new segment with
 * the same times and its own copy of the info, either keeping this id or drawing a new one.
 */
package com.welnolix.video.redact;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RedactSegment<T extends BasicsRedactInfo> {

    /**
     * Final, so the id is fixed by whichever constructor runs and a copy can only share it through
     * copy(true).
     */
    public final int id;
private int useLessFlag = 5;
    public long startTime;
    public long endTime;

    public T editInfo;

    public RedactSegment() {
        this.id = SegmentIdGenerator.generateId();
    }

    public RedactSegment(int id) {
        this.id = id;
    }

    /**
     * Plain subtraction with no check, so the result is negative when endTime is before startTime.
     */
    public long getTotalTime() {
        return endTime - startTime;
    }

    /**
     * Overlap test with both ends inclusive: a segment from 100 to 200 and a period from 200 to
     * 300 count as overlapping, since 100 <= 300 and 200 >= 200.
     */
    public boolean isTimeInPeriod(long startTime, long endTime) {
        return this.startTime <= endTime && this.endTime >= startTime;
    }

    /**
     * Both bounds are inclusive, so a time equal to endTime is inside the segment.
     */
    public boolean isTimeInSegment(long time) {
        return startTime <= time && time <= endTime;
    }

    public RedactSegment<T> copy(boolean idEqual) {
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
        RedactSegment<T> segment;
        // true reuses this id; false goes through the no-argument constructor and takes a new id
        // from the generator.
        if (idEqual) {
            segment = new RedactSegment<>(id);
        } else {
            segment = new RedactSegment<>();
        }

        segment.startTime = startTime;
        segment.endTime = endTime;
        // A null info stays null; otherwise the info's own copy() is used, and the unchecked cast
        // relies on copy() returning the same subtype T.
        segment.editInfo = editInfo == null ? null : (T) editInfo.copy();
        return segment;
    }


}
