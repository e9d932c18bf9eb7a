/*
 * Reports whether the device model appears in a fixed static list, filled once when the class
 * loads.
 */
package app.util6;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceWhitelist {
    private static List whitelist = new ArrayList();

    static {
        whitelist.add("Redmi K30 Pro");
    }

    public static boolean isSpecialDevice() {
        List list = whitelist;
        if (list == null) {
            return false;
        }
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        // The match is exact and case-sensitive against Build.MODEL, and an empty model is never a
        // match.
        return list.contains(model);
    }
}
