/*
 * Thin wrappers that map log, debug and error to Android's info, debug and error priorities, with
 * no filtering of their own.
 */
package com.welnolix.perfectme.util;

import android.util.Log;

/**
 * Development log lines under a tag.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
