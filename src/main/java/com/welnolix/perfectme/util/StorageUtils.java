package com.welnolix.perfectme.util;

import android.os.Build;

/**
 * Storage model checks: below Android 11 (API 30) pictures are read by file path, from it on by
 * content uri.
 */
public class StorageUtils {
    public static boolean isBelowAndroid11() {
        // R is API 30.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }
}
