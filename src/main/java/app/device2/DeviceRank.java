/*
 * Keeps static device-ranking settings. configure, or init with default arguments, stores the
 * context, the CPU filter lists and a callback. computeRank then gathers the matched CPU's rank,
 * memory, a GL ES version string and the SDK level into a DeviceInfo and lets the callback return
 * the final rank. configure has to run first: without a callback computeRank returns -1.
 */
package app.device2;

import android.content.Context;
import android.os.Build;

import androidx.arch.core.util.Function;

import cpu.CpuSelector;
import memory.MemoryUtil;

import com.prilaren.deviceinfo.cpu.CpuBean;

import java.util.List;

public abstract class DeviceRank {
    private static List<String> cpuLevels;
    private static List<String> cpuModels;
    private static List<String> cpuBrands;
    private static Function<DeviceInfo, Integer> callback;

    public static boolean enabled = true;

    /**
     * volatile so that a context written by configure on one thread is seen by readers on another.
     */
    public static volatile Context appContext;

    public static void init(Context context, Function<DeviceInfo, Integer> callback) {
        // init passes null for all three CPU lists and leaves the choice of CPU entirely to
        // CpuSelector.
        configure(context, true, null, null, null, callback);
    }

    public static void configure(Context context, boolean enabled, List<String> cpuLevels, List<String> cpuModels, List<String> cpuBrands, Function<DeviceInfo, Integer> callback) {
        appContext = context;
        DeviceRank.enabled = enabled;
        DeviceRank.cpuLevels = cpuLevels;
        DeviceRank.cpuModels = cpuModels;
        DeviceRank.cpuBrands = cpuBrands;
        DeviceRank.callback = callback;
    }

    public static float getMemory() {
        return MemoryUtil.getMemory(appContext);
    }

    public static int computeRank() {
        if (callback == null) {
            return -1;
        }

        CpuBean cpuBean = CpuSelector.select(cpuLevels, cpuModels, cpuBrands);

        // Stays -1 when no CPU entry is selected; the callback still receives the other fields.
        int cpuRank = -1;

        if (cpuBean != null) {
            cpuRank = cpuBean.rank;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.rank = cpuRank;
        deviceInfo.memory = getMemory();
        // The model field receives the GL ES version string from app.device.DeviceInfo, not a
        // hardware model name.
        deviceInfo.model = app.device.DeviceInfo.getGlEsVersionString(appContext);
        deviceInfo.sdkVersion = Build.VERSION.SDK_INT;

        return callback.apply(deviceInfo);
    }
}
