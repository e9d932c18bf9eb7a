package app.util2;

import app.manager.DeviceInfoManager;

public abstract class ConfigHelper {

    public static boolean enabled = true;

    public static String resolveText(String input) {
        // Always passes false as the first argument.
        return DeviceInfoManager.getInstance().getString(false, input);
    }

}
