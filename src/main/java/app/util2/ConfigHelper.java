/*
 * Holds a static enabled flag and passes text to DeviceInfoManager.buildUrl(false, input).
 */
package app.util2;

import app.download2.DeviceInfoManager;

public abstract class ConfigHelper {

    public static boolean enabled = true;

    public static String resolveText(String input) {
        return DeviceInfoManager.getInstance().buildUrl(false, input);
    }

}
