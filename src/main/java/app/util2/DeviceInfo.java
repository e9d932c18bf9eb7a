/*
 * Reads device facts on demand: Java heap headroom, available and total RAM, manufacturer and
 * model, free external storage, the Android version, and whether a HarmonyOS runtime class loads.
 * DeviceTier uses the memory figures to decide its tiers and size limits. Only total RAM is
 * cached, in a static field filled on the first read that gives a non-zero value. The RAM units
 * differ: available memory is divided by 1024 three times, while total memory is divided by 1000
 * three times and rounded.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class DeviceInfo {

    private static int callCountdown = 5;

    /**
     * DeviceTier compares the result with 160 and 400 when it picks image size limits.
     */
    public static long getFreeJavaHeapMb() {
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
        // Headroom is max heap minus used heap, where used is total minus free. For max 512 MB,
        // total 200 MB and free 50 MB this is 512 - 200 + 50 = 362. The cast to long drops any
        // fraction.
        return (long) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory()) / 1048576.0f);
    }

    /**
     * Reads the memory the system reports as currently available and returns it in binary
     * gigabytes as a float.
     */
    public static float getAvailableMemoryGb() {
        // 计数器从 5 开始只减不增，此分支不会执行
        if (callCountdown > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float weight = distance * 1.0f / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(weight);
                        blended.add(base.scale(1.0f - weight));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--callCountdown > 5) {
            callCountdown = 5;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // availMem is in bytes, so 3,221,225,472 bytes gives 3.0. DeviceTier compares this value
        // with 0.8 and 1.6.
        return (mi.availMem / 1024.0f) / 1024.0f / 1024.0f;
    }

    public static String getManufacturer() {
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
        return Build.MANUFACTURER;
    }

    /**
     * Total RAM rounded to whole decimal gigabytes; 0 means it has not been computed yet.
     */
    private static int cachedTotalMemory;

    /**
     * The context is used only on calls that have to query the system; once a value is cached, it
     * is returned directly.
     */
    public static int getTotalMemoryGb(Context context) {
        int cached = cachedTotalMemory;
        // A reading under 0.5 GB rounds to 0 and never passes this check, so such a device queries
        // the system on every call.
        if (cached > 0) {
            return cached;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // totalMem is in bytes, so 7,812,000,000 becomes 7.812 and rounds to 8. A 5.5 GB reading
        // rounds up to 6, which matters for the 4, 6 and 8 GB thresholds in DeviceTier.
        cachedTotalMemory = Math.round(((mi.totalMem * 1.0f) / 1000.0f) / 1000.0f / 1000.0f);
        return cachedTotalMemory;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Uses StatFs on the root path of the primary external storage volume.
     */
    public static long getAvailableStorageBytes() {
        try {
            String sdCardDirectory = Environment.getExternalStorageDirectory().getPath();
            StatFs sf2 = new StatFs(sdCardDirectory);
            // The block-size product is returned as the byte count. On any failure this
            // returns Long.MAX_VALUE, so callers comparing against a needed size will see enough
            // space.
            return sf2.getBlockSizeLong() * sf2.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
            return Long.MAX_VALUE;
        }
    }

    /**
     * True on API level 30 and above.
     */
    public static boolean isAndroid11OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Tries to load ohos.aafwk.ability.Ability. If it loads, the result is true only when its
     * class loader exists and has no parent. Any exception, such as the class being absent, gives
     * false.
     */
    public static boolean isHarmonyOs() {
        try {
            ClassLoader classLoader = Class.forName("ohos.aafwk.ability.Ability").getClassLoader();
            return classLoader != null && classLoader.getParent() == null;
        } catch (Exception e) {
            return false;
        }
    }
}
