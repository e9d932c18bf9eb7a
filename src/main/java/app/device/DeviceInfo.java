/*
 * Reads device facts: the OpenGL ES version reported by ActivityManager, as a packed code or as
 * "major.minor" text, plus the board platform and market name system properties, each passed with
 * a fallback value.
 */
package app.device;

import B8.SystemProps;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public abstract class DeviceInfo {

    public static int getGlEsVersionCode(Context context) {
        int version = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
        // A zero code falls back to 0x10000, which splits into major 1 and minor 0.
        return version != 0 ? version : 65536;
    }

    // Major version is kept in the upper 16 bits
    private static int getGlMajor(int version) {
        // Example: 0x30002 masks to 0x30000 and shifts to 3; the minor mask below gives 2, so the
        // text is "3.2".
        return (version & (~0xFFFF)) >> 16;
    }

    private static int getGlMinor(int version) {
        return version & 0xFFFF;
    }

    public static String getGlEsVersionString(Context context) {
        int version = getGlEsVersionCode(context);
        return getGlMajor(version) + "." + getGlMinor(version);
    }

    public static String getBoardPlatform() {
        return SystemProps.get("ro.board.platform", "Null");

    }

    public static String getMarketName() {
        return SystemProps.get("ro.product.marketname", Build.MODEL);
    }
}
