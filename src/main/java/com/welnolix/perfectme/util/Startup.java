package com.welnolix.perfectme.util;

import android.content.Context;

/**
 * Keeps the application context and the time the app process started.
 */
public class Startup {

    public static Context context;

    public static long startTime;

    public static void init(Context c) {
        context = c;
        // Wall-clock time, so changing the device clock shifts the measured span. Each init call
        // resets it.
        startTime = System.currentTimeMillis();
    }
}
