/*
 * Static helpers that report device facts: platform level, CPU hardware name, manufacturer, model,
 * total RAM, free external storage and the SIM country code. RAM is read once and cached in a
 * static field. The other methods query the system on each call, mostly through
 * MyApplication.appContext.
 */
package app.util6;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.welnolix.perfectme.MyApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public abstract class DeviceInfo {
    private static int cachedRamGb;

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
     * first colon. Returns null if no such line exists or reading fails.
     */
    public static String readCpuHardware() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.contains("Hardware")) {
                    // The leading whitespace is kept: a line "Hardware : abc" yields " abc". A
                    // line with no colon throws ArrayIndexOutOfBoundsException, which the
                    // IOException handler does not catch.
                    return readLine.split(":")[1];
                }
            }
            bufferedReader.close();
        } catch (IOException unused) {
        }
        return null;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getTotalRamGb() {
        return readTotalRam(MyApplication.appContext);
    }

    /**
     * Caches the first positive result, so later calls skip the system query. A result of 0 is not
     * cached and is read again next time.
     */
    public static int readTotalRam(Context context) {
        int cached = cachedRamGb;
        if (cached > 0) {
            return cached;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Converts bytes to decimal gigabytes and rounds to the nearest whole number:
        // 5,900,000,000 bytes gives 5.9 and then 6.
        int ramGb = Math.round((((float) memoryInfo.totalMem) * 1.0f) / 1000.0f / 1000.0f / 1000.0f);
        cachedRamGb = ramGb;
        return ramGb;
    }

    public static long getAvailableStorageBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size times available blocks. Any failure returns Long.MAX_VALUE.
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Exception e) {
            // Long.MAX_VALUE on failure means callers comparing against a needed size will treat
            // space as available.
            e.printStackTrace();
            return Long.MAX_VALUE;
        }
    }

    public static String getSimCountry() {
        return getSimCountryCased(true);
    }

    /**
     * Returns null when there is no TelephonyManager or no SIM country. Locale.US keeps case
     * conversion independent of the user's locale.
     */
    public static String getSimCountryCased(boolean upperCase) {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (country != null) {
                if (upperCase) {
                    country = country.toUpperCase(Locale.US);
                } else {
                    country = country.toLowerCase(Locale.US);
                }
            }
        }
        return country;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * True below Android 11 (API 30), where StorageDirs uses the shared external storage root.
     */
    public static boolean isLegacyStorage() {
        return !isAndroid11OrLater();
    }
}
