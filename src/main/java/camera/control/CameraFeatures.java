/*
 * Static device checks from DeviceUtil that decide camera behaviour: a forced 16:9 or 4:3 aspect
 * ratio in CameraXController, and torch-based flash.
 */
package camera.control;

import app.util6.DeviceUtil;

public abstract class CameraFeatures {
    public static boolean supportsHighResCamera() {
        return DeviceUtil.isOppoPdsm() || DeviceUtil.isSamsungT580() || DeviceUtil.isSamsungJ710();
    }

    public static boolean supportsTorchFlash() {
        return DeviceUtil.isElzHonor() || DeviceUtil.isKozHonor();
    }

    public static boolean supportsLegacyCamera() {
        return DeviceUtil.isSamsungJ730();
    }
}
