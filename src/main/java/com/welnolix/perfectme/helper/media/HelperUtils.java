/*
 * Runs the given runnable synchronously on the calling thread, whatever strategy is passed.
 */
package com.welnolix.perfectme.helper.media;

public abstract class HelperUtils {
    public static void runNow(ImportStrategy helper, Runnable runnable) {
        runnable.run();
    }
}
