/*
 * Turns device readings into capability checks and size limits. Total RAM from DeviceInfo, current
 * heap and RAM headroom, and flags from DeviceLevelManager decide which booleans hold and which
 * preview or image bounds apply. All fitting goes through computeFitSize, which keeps the aspect
 * ratio and swaps the bounds for portrait input. getFitImageSize chains getMaxImageSize into
 * computeFitSize, so its limit follows live memory readings; the class keeps no state of its own.
 */
package app.util2;

import android.os.Build;
import android.util.Pair;
import android.util.Size;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.manager.DeviceLevelManager;

public abstract class DeviceTier {

    /**
     * True on API level 33 and above.
     */
    public static boolean isAndroid13OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Shrinks width by height to fit the bounds while keeping the aspect ratio, and never
     * enlarges. Bounds are passed landscape-first and are swapped when the input is not wider than
     * tall, which includes squares.
     */
    private static Size computeFitSize(int width, int height, int maxWidth, int maxHeight) {
        float ratio = width * 1.0f / height;
        int outWidth;
        int outHeight;
        if (!(ratio > 1.0f)) {
            outWidth = maxHeight;
            outHeight = maxWidth;
            maxWidth = outWidth;
            maxHeight = outHeight;
        }
        // Example: 4000x3000 in 1280x720 becomes 1280x960 here, and the height check below then
        // gives 960x720.
        if (width > maxWidth) {
            outWidth = maxWidth;
            outHeight = Math.round(outWidth / ratio);
        } else {
            outWidth = width;
            outHeight = height;
        }
        // Portrait example: 3000x4000 with bounds swapped to 720x1280 becomes 720x960 above, so
        // this step is skipped.
        if (outHeight > maxHeight) {
            outWidth = Math.round(maxHeight * ratio);
            outHeight = maxHeight;
        }
        return new Size(outWidth, outHeight);
    }

    /**
     * Needs 8 GB when DeviceLevelManager.isVideoAvailable() is true and 6 GB otherwise; false
     * means the RAM is below the threshold for that flag. With the flag true, 7 GB gives false;
     * with the flag false, 7 GB gives true.
     */
    public static boolean hasEnoughMemoryForTier() {
        int totalMemory = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
        boolean tier = DeviceLevelManager.isVideoAvailable();
        if ((tier || totalMemory < 6) && (!tier || totalMemory < 8)) {
            return false;
        }
        return true;
    }

    /**
     * The checks run in order, so a device with 8 GB gets 2160x3840 even when isVideoHighEnd() is
     * false.
     */
    public static Size getDefaultPreviewSize() {
        int totalMemory = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
        if (DeviceLevelManager.isVideoSupported() || totalMemory >= 8) {
            return new Size(2160, 3840);
        }
        if (DeviceLevelManager.isVideoHighEnd()) {
            return new Size(1440, 2560);
        }
        return new Size(720, 1280);
    }

    /**
     * Fits within 1280x720, or within 720x1280 for portrait input.
     */
    public static Size getPreviewSize(int width, int height) {
        return computeFitSize(width, height, 1280, 720);
    }

    /**
     * Returns landscape bounds as a Pair of boxed Integers. It starts from 2560x1440, and each
     * later check overrides the ones before it.
     */
    public static Pair getMaxImageSize() {
        boolean blurSupported;
        boolean canUseCores;
        int totalMemory = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
        boolean videoSupported = DeviceLevelManager.isVideoSupported();
        if (videoSupported || !DeviceLevelManager.isVideoHighEnd()) {
            blurSupported = false;
        } else {
            blurSupported = true;
        }
        // canUseCores ends up true only when neither isVideoSupported() nor isVideoHighEnd()
        // holds.
        if (!videoSupported && !blurSupported) {
            canUseCores = true;
        } else {
            canUseCores = false;
        }
        long freeJavaHeapMb = DeviceInfo.getFreeJavaHeapMb();
        float availableMemoryGb = DeviceInfo.getAvailableMemoryGb();
        boolean hasHeapAndRam = false;
        // Enough memory means over 1.6 GB available with over 400 MB of heap headroom, or failing
        // that over 0.8 GB with over 160 MB. Example: 2 GB and 300 MB fails the first test but
        // passes the second.
        if (availableMemoryGb > 1.6f && freeJavaHeapMb > 400) {
            hasHeapAndRam = true;
        }
        if (!hasHeapAndRam) {
            hasHeapAndRam = availableMemoryGb > 0.8f && freeJavaHeapMb > 160;
        }
        int maxWidth = 2560;
        int maxHeight = 1440;
        // Only devices with at least 8 GB and isVideoSupported() get 4096x2460.
        if (totalMemory >= 8) {
            if (videoSupported) {
                maxWidth = 4096;
                maxHeight = 2460;
            }
        }
        // Any of these conditions drops the bounds to 1920x1080, even after the 4096x2460 upgrade.
        // With 8 GB, video support and 100 MB of heap headroom, the result is 1920x1080.
        if (totalMemory < 6 || canUseCores || !hasHeapAndRam) {
            maxWidth = 1920;
            maxHeight = 1080;
        }
        // Below 4 GB, 1280x720 applies whatever the earlier checks decided.
        if (totalMemory < 4) {
            maxWidth = 1280;
            maxHeight = 720;
        }
        return Pair.create(maxWidth, maxHeight);
    }

    /**
     * Memory is read again on each call, so the same input can give different sizes over time.
     */
    public static Size getFitImageSize(int width, int height) {
        Pair maxSize = getMaxImageSize();
        return computeFitSize(width, height, ((Integer) maxSize.first).intValue(), ((Integer) maxSize.second).intValue());
    }

    /**
     * Uses DeviceInfo's rounded decimal gigabytes, so a 5.6 GB reading counts as 6.
     */
    public static boolean hasAtLeast6GbRam() {
        return DeviceInfo.getTotalMemoryGb(MyApplication.appContext) >= 6;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isPremium() {
        return DeviceLevelManager.isLevelThree();
    }

    public static boolean hasAtLeast4GbRam() {
        return DeviceInfo.getTotalMemoryGb(MyApplication.appContext) >= 4;
    }

    /**
     * True when isVideoSupported() holds or total RAM is at least 6 GB.
     */
    public static boolean isHighEndDevice() {
        if (!DeviceLevelManager.isVideoSupported() && DeviceInfo.getTotalMemoryGb(MyApplication.appContext) < 6) {
            return false;
        }
        return true;
    }

    public static boolean isPro() {
        return DeviceLevelManager.isVideoSupported();
    }

    /**
     * Same shape as hasEnoughMemoryForTier, but the threshold is 4 GB when isVideoAvailable() is
     * false; with the flag true it still needs 8 GB.
     */
    public static boolean hasEnoughRamForTier() {
        if ((DeviceLevelManager.isVideoAvailable() || DeviceInfo.getTotalMemoryGb(MyApplication.appContext) < 4) && (!DeviceLevelManager.isVideoAvailable() || DeviceInfo.getTotalMemoryGb(MyApplication.appContext) < 8)) {
            return false;
        }
        return true;
    }

    public static boolean isLowCoreCount() {
        // True when DeviceLevelManager.getLevelByRatio() is 1 or lower.
        return DeviceLevelManager.getLevelByRatio() <= 1;
    }

    /**
     * True on API level 27 and below.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;
    }
}
