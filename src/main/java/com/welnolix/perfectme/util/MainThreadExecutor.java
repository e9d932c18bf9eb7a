package com.welnolix.perfectme.util;

import app.util6.ThreadUtil;

/** Main-thread posting (and worker hand-off) under the names these callers use; the work is ThreadUtil's. */
public abstract class MainThreadExecutor {

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtil.runOnMain(runnable);
    }

    /** Runs on a worker thread; callers hop back with runOnUiThread. */
    public static void execute(Runnable runnable) {
        // Worker and main-thread hand-off both go through ThreadUtil.
        ThreadUtil.runOnWorker(runnable);
    }

    /**
     * postDelayed and the two-argument execute are the same call under two names.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        ThreadUtil.postOnMainDelayed(runnable, delay);
    }

    /** Runs on the main thread after delay ms. */
    public static void execute(Runnable runnable, long delay) {
        ThreadUtil.postOnMainDelayed(runnable, delay);
    }
}
