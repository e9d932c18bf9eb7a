/*
 * Tuning step holding integer-keyed tone progress, tone sub-parameters, HSL values and curve data,
 * each starting as an empty instance so callers can fill them without null checks. Its id
 * constructor also runs the inherited counter logic, which may make or write "ad" asset data
 * before capping the counter.
 */
package com.welnolix.video.redact.step;

import android.util.ArrayMap;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.curve3.CurveSet;
import app.curve3.CurveValues;
import app.curve3.CurveMap;

public class TuningRedactStep extends BasicsRedactStep{

    /**
     * Maps an integer key to its progress value; ArrayMap keeps memory low for small maps and
     * boxes both keys and values.
     */
    public ArrayMap<Integer, Integer> toneProgress = new ArrayMap<>();
    public CurveMap toneSubParams = new CurveMap();
    public CurveValues hslParam = new CurveValues();
    public CurveSet curveInfo = new CurveSet();
    public TuningRedactStep() {

    }

    /**
     * Here the counter logic runs at construction instead of in a lookup, so each id-based
     * construction lowers the counter by one, while the empty constructor leaves it alone.
     */
    public TuningRedactStep(int id) {
        super(id);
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
        // Cap at 5 after the decrement; a counter at 7 drops to 6 and is then set to 5.
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
    }
}
