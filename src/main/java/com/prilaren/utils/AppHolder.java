package com.prilaren.utils;

import android.content.Context;

/**
 * Application context for the library code; MyApplication sets it first in initApp.
 */
public class AppHolder {
    /**
     * Null until initApp sets it; read it only after that.
     */
    public static Context context;
}
