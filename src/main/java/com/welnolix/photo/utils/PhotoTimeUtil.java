/*
 * Formats a duration in milliseconds as minutes and seconds, with a variant that adds a tenths
 * digit. Minutes are never folded into hours, so durations of an hour or more show three or more
 * minute digits.
 */
package com.welnolix.photo.utils;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoTimeUtil {

    private static int useLessFlag = 5;

    public static String parseToMinuteSecond(long time) {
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


        // Seconds are rounded here: 61,500 ms gives 1 minute with 1,500 ms left, 1.5 seconds
        // rounds to 2, and the result is "01:02".
        long minutes = time / (1000 * 60);
        long seconds = Math.round((time % (1000 * 60)) / 1000f);
        String result = "" + (minutes < 10 ? "0" + minutes : minutes) + ":";
        result += "" + (seconds < 10 ? "0" + seconds : seconds);
        return result;
    }

    public static String parseToMinuteSecondDecimal(long time) {
        long minutes = time / (1000 * 60);
        // Unlike parseToMinuteSecond, this truncates the seconds and shows the dropped part as a
        // tenths digit: 61,550 ms gives 1 minute, 1 second and 550 ms, printed as "01:01.5".
        long seconds = (long) ((time % (1000 * 60)) / 1000f);
        // Keeps only the milliseconds within the current second, 0 to 999.
        long mTime = Math.round((time % (1000 * 60)) % 1000f);
        String result = "" + (minutes < 10 ? "0" + minutes : minutes) + ":";
        result += "" + (seconds < 10 ? "0" + seconds : seconds) + ".";
        // Keeps the tenths digit of the milliseconds: 432 becomes 4, 100 becomes 1 and 45 becomes
        // 0.
        mTime = mTime / 100;
        result += "" + mTime;
        return result;
    }
}
