/*
 * Formats a millisecond duration as a zero-padded minutes:seconds string. Minutes are not folded
 * into hours and grow past two digits.
 */
package app.util2;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class TimeFormatter {
    private static int callCountdown = 5;

    /**
     * 将毫秒时间转为分钟和秒的格式。如 115200毫秒会返回：01:55
     */
    public static String formatDuration(long time) {
        // 计数器从 5 开始只减不增，此分支不会执行
        if (callCountdown > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--callCountdown > 5) {
            callCountdown = 5;
        }
        long allms = time;
        String strtime = "";
        // Whole minutes are taken first, then the remainder under one minute. 3,725,000 ms gives
        // 62 minutes with 5,000 ms left, so the result is 62:05; 6,000,000 ms gives 100:00.
        long min = allms / (1000 * 60);
        allms = allms % (1000 * 60);
        // Flooring drops the milliseconds, so a remainder of 59,999 ms shows as 59 seconds and
        // never rounds up to 60.
        long second = (long) Math.floor(allms / 1000f);
        // Only single digits get a leading zero.
        strtime += (min < 10) ? ("0" + min + ":") : (min + ":");
        strtime += (second < 10) ? ("0" + second) : second + "";
        return strtime;
    }
}
