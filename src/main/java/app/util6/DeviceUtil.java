/*
 * Static checks that compare Build.MODEL and Build.MANUFACTURER with fixed strings, ignoring case,
 * to single out particular device models. Each method returns true only when both the model and
 * the manufacturer match.
 */
package app.util6;

import android.os.Build;

public abstract class DeviceUtil {
    public static boolean isSamsungT580(){
        // Calling equalsIgnoreCase on the literal returns false, rather than throwing, if a Build
        // field is null.
        return "SM-T580".equalsIgnoreCase(Build.MODEL) && "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungJ730() {
        return "SM-J730GM".equalsIgnoreCase(Build.MODEL) && "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungJ710() {
        return "SM-J710MN".equalsIgnoreCase(Build.MODEL) && "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppoPdsm() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) && "PDSM00".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isKozHonor() {
        return "KOZ-AL40".equalsIgnoreCase(Build.MODEL) && "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isElzHonor() {
        return "ELZ-AN00".equalsIgnoreCase(Build.MODEL) && "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
