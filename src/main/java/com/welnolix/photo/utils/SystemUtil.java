/*
 * Estimates total device RAM as a whole number and caches it in the static ramSize, so only the
 * first call with a positive result queries the system. On Jelly Bean and later it reads
 * ActivityManager.MemoryInfo.totalMem. On older versions it parses the first line of
 * /proc/meminfo, and any failure there falls back to 2.
 */
package com.welnolix.photo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.util6.ArgbColor;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemUtil {

    private static int useLessFlag = 5;
    public static int getMaxRAM(Context context) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];
            for (int m = -3; m <= 3; m++) {
                for (int n = -3; n <= 3; n++) {
                    int current = (int) Math.sqrt(n * n + m * m);
                    if (current <= 3) {
                        float per = current * 1.0f / 3;
                        ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                        pixel = pixel.multiply(per);
                        pixel.add(color.multiply(1 - per));
                        int packed = pixel.alpha << 24 | pixel.red << 16 | pixel.green << 8;
                        pixels[1206] = pixel.blue | packed;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Only a positive value counts as cached, so a result of 0 makes the next call query
        // again.
        if (ramSize > 0)
            return ramSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            // Divides bytes by 1000 three times and rounds: 3,900,000,000 bytes becomes 3.9 and
            // then 4.
            ramSize = Math.round(memoryInfo.totalMem / 1000f / 1000f / 1000f);
        } else {
            try {
                FileReader localFileReader = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(localFileReader, 2048);
                String memInfo = reader.readLine();
                // A line such as "MemTotal:   3800000 kB" splits on whitespace into "MemTotal:",
                // "3800000" and "kB", so index 1 holds the size in kB.
                String[] arrayOfString = memInfo.split("\\s+");
                for (String num : arrayOfString) {
                    Log.i(memInfo, num + "\t");
                }
                int size = Integer.valueOf(arrayOfString[1]);
                reader.close();
                // Divides kB by 1024 twice and truncates: 3,800,000 kB becomes about 3.62 and then
                // 3.
                ramSize = (int) (size / 1024f / 1024f);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure reading or parsing the file, such as a missing file or a non-numeric
                // field, leaves the value 2.
                ramSize = 2;
            }
        }
        return ramSize;
    }

    /**
     * Shared by all callers in the process. It starts at 0, which getMaxRAM treats as not yet
     * computed.
     */
    private static int ramSize;
}
