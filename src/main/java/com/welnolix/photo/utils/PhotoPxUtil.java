/*
 * Converts dp values to pixels and returns the default display's metrics for a context.
 */
package com.welnolix.photo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoPxUtil {

    private static int useLessFlag = 5;
    /**
     * Private constructor: the class only offers static helpers.
     */
    private PhotoPxUtil() {
    }

    public static int dpToPx(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28. For negative input the cast truncates toward
        // zero, so -10dp gives -27.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {

        if (useLessFlag > 5) {
            try {
                String[] dfd = MyApplication.appContext.getAssets().list("ad");
                if (dfd.length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad/");
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }


        // Fills a new DisplayMetrics on every call from the default display of the context's
        // WindowManager, so callers get their own object.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
