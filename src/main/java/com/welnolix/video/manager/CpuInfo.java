package com.welnolix.video.manager;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import app.util6.DeviceInfo;

/**
 * Reads the CPU once (hardware name, core count, highest core clock) and sorts it into a tier:
 * high, medium or low end. Before init the tier is unknown and every check answers false.
 */
public abstract class CpuInfo {

    private static final int TIER_UNKNOWN = 0;
    private static final int TIER_LOW = 1;
    private static final int TIER_MEDIUM = 2;
    private static final int TIER_HIGH = 3;

    /**
     * volatile, so checks on any thread see the tier that init wrote without taking the lock.
     */
    private static volatile int tier = TIER_UNKNOWN;
    private static String hardware;

    public static synchronized void init() {
        hardware = DeviceInfo.readCpuHardware();
        // An empty hardware line falls back to Build.HARDWARE; either value is trimmed.
        if (TextUtils.isEmpty(hardware)) {
            hardware = Build.HARDWARE;
        }
        if (hardware != null) {
            hardware = hardware.trim();
        }
        tier = computeTier(Runtime.getRuntime().availableProcessors(), readMaxFreqGhz());
    }

    /**
     * Eight or more cores at 2.4 GHz or faster is high end; six or more at 2.0 GHz medium; the
     * rest low end.
     */
    private static int computeTier(int cores, float maxGhz) {
        // Examples: 8 cores at 2.84 GHz is high; 8 at 2.2 GHz is medium; 6 at 2.0 GHz is medium; 4
        // at 3.0 GHz is low.
        if (cores >= 8 && maxGhz >= 2.4f) {
            return TIER_HIGH;
        }
        if (cores >= 6 && maxGhz >= 2.0f) {
            return TIER_MEDIUM;
        }
        return TIER_LOW;
    }

    /**
     * Highest cpuinfo_max_freq over all cores, in GHz; 0 when the files can't be read.
     */
    private static float readMaxFreqGhz() {
        long maxKhz = 0;
        int cores = Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            // Cores without the file are skipped. Unreadable or non-numeric files are ignored
            // rather than failing init.
            if (!file.exists()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    // The value is in kHz: 2841600 becomes 2.8416 GHz below.
                    maxKhz = Math.max(maxKhz, Long.parseLong(line.trim()));
                }
            } catch (Exception ignored) {
            }
        }
        // If no file could be read this is 0 GHz, which always yields the low tier.
        return maxKhz / 1000000f;
    }

    public static boolean isHighEnd() {
        return tier == TIER_HIGH;
    }

    public static boolean isMediumEnd() {
        return tier == TIER_MEDIUM;
    }

    public static boolean isLowEnd() {
        return tier == TIER_LOW;
    }

    public static String getHardware() {
        // getHardware runs init lazily; the tier checks don't, so they answer false until init
        // runs.
        if (hardware == null) {
            init();
        }
        return hardware;
    }

    /**
     * The Honor 50 (model NTH-AN00), which the video exporter treats apart.
     */
    public static boolean isNthAn00Honor() {
        return "NTH-AN00".equalsIgnoreCase(Build.MODEL);
    }
}
