/*
 * Rates the device's performance and stores the result. init sets up CpuInfo, then lets DeviceRank
 * compute a rank through computeLevel, which maps CPU rank and memory to a level from 1 to 3,
 * records the DeviceInfo and reports it once for analytics. getLevel itself returns 3, 2 or 1 from
 * the CpuInfo checks, or the debug level when Flags.INTEGER_DEFAULT equals Flags.INTEGER_TRUE.
 * Only in that case is the debug level loaded from and saved to preferences.
 */
package com.welnolix.perfectme.manager;

import androidx.arch.core.util.Function;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.manager.CpuInfo;

import analytics.events.EventLogger;
import app.attribute.Flags;
import app.device2.DeviceInfo;
import app.device2.DeviceRank;
import app.util6.PreferenceStore;

public abstract class DeviceLevelManager {

    /**
     * Stays 0 until init stores the rank computed by DeviceRank.
     */
    private static int deviceLevel = 0;
    private static int debugLevel;
    /**
     * Null until DeviceRank has called computeLevel.
     */
    private static DeviceInfo deviceInfo;

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static int getLevel() {
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE) {
            return debugLevel;
        }
        if (isVideoSupported()) {
            return 3;
        }
        if (isVideoHighEnd()) {
            return 2;
        }
        return 1;
    }

    public static String deviceInfoKey(DeviceInfo deviceInfo) {
        // Builds the analytics key from the CPU label and the memory bucket, so rank 2 with 3.5
        // memory gives a key ending in "cpu2_3_5g".
        return String.format("机型统计_cpu%s_%s", cpuLabel(deviceInfo.rank), memoryLabel(deviceInfo.memory));
    }

    private static String cpuLabel(int rank) {
        if (rank == -1) {
            return "未知";
        } else {
            return String.valueOf(rank);
        }
    }

    private static String memoryLabel(float memory) {
        // Rounds up before bucketing, so 4.2 becomes 5 and falls in "5_6g", while 2.1 becomes 3
        // and lands in "3_5g".
        int val = (int) Math.ceil(memory);
        if (val < 3) {
            return "0_3g";
        } else if (val < 5) {
            return "3_5g";
        } else if (val < 6) {
            return "5_6g";
        } else if (val < 8) {
            return "6_8g";
        } else {
            return "8g及以上";
        }
    }

    private static boolean hasSentDeviceInfo() {
        return PreferenceStore.prefs.getBoolean("device_info_ga_send", false);
    }

    public static boolean isVideoSupported() {
        return CpuInfo.isHighEnd();
    }

    public static boolean isLevelThree() {
        return getLevel() == 3;
    }

    private static void loadDebugLevel() {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return;
        }
        // A stored 0 means no debug level was chosen yet, so the computed level is stored as the
        // starting value. Any other stored value wins.
        int level = PreferenceStore.getPrefs().getInt("device_level_DEBUG", 0);
        if (level == 0) {
            debugLevel = deviceLevel;
            PreferenceStore.prefsEditor.putInt("device_level_DEBUG", debugLevel).apply();
        } else {
            debugLevel = level;
        }
    }

    /**
     * The order matters. DeviceRank needs computeLevel registered before computeRank runs, and
     * debugLevel must equal deviceLevel before loadDebugLevel decides whether a stored value
     * replaces it.
     */
    public static void init() {
        CpuInfo.init();
        loadLevel();
        DeviceRank.init(MyApplication.appContext, (Function<DeviceInfo, Integer>) DeviceLevelManager::computeLevel);
        deviceLevel = DeviceRank.computeRank();
        debugLevel = deviceLevel;
        loadDebugLevel();
        saveLevel();
    }

    public static boolean isVideoAvailable() {
        return CpuInfo.isLowEnd();
    }

    public static boolean isVideoHighEnd() {
        return CpuInfo.isMediumEnd();
    }

    public static boolean isLevelTwo() {
        return getLevel() == 2;
    }

    /**
     * Higher return values mean less available memory, so 1.8 GB gives 2 and exactly 1.5 GB gives
     * 3.
     */
    public static int getLevelByRatio() {
        float availableMemoryGb = app.util2.DeviceInfo.getAvailableMemoryGb();
        if (availableMemoryGb > 2.0f) {
            return 1;
        } else if (availableMemoryGb > 1.5f) {
            return 2;
        } else {
            return 3;
        }
    }

    private static void saveLevel() {
        PreferenceStore.prefsEditor.putInt("device_level", deviceLevel).apply();
    }

    private static void loadLevel() {
        deviceLevel = PreferenceStore.getPrefs().getInt("device_level", 0);
    }

    private static void reportDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // The preference flag sends the analytics event once while the flag stays in preferences,
        // not once per launch.
        if (!hasSentDeviceInfo()) {
            EventLogger.logResourceStatus(deviceInfoKey(deviceInfo));
            markInfoSent();
        }
    }

    public static void setDebugLevel(int debugLevel) {
        DeviceLevelManager.debugLevel = debugLevel;
        PreferenceStore.prefsEditor.putInt("device_level_DEBUG", debugLevel).apply();
    }

    // Maps the CPU rank and memory size to a performance level
    private static int computeLevel(DeviceInfo deviceInfo) {
        // Example: rank 3 with 6.0 memory gives 2, and rank 1 with 3.0 gives 1. An unlisted rank
        // such as -1 with 7.0 gives 2 through the memory-only branch.
        reportDeviceInfo(deviceInfo);
        DeviceLevelManager.deviceInfo = deviceInfo;

        int rank = deviceInfo.rank;
        if (rank == 1 || rank == 2) {
            if (deviceInfo.memory < 4.0f) {
                return 1;
            } else {
                return 3;
            }
        } else if (rank == 3) {
            if (deviceInfo.memory < 4.0f) {
                return 1;
            } else {
                return 2;
            }
        } else if (rank == 0 || rank == 4) {
            return 1;
        } else {
            if (deviceInfo.memory < 6.0f) {
                return 1;
            } else if (deviceInfo.memory < 8.0f) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    private static void markInfoSent() {
        PreferenceStore.prefsEditor.putBoolean("device_info_ga_send", true).apply();
    }
}
