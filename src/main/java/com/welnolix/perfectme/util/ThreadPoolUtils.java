/*
 * Shares one executor, created on first use as a cached thread pool that adds threads on demand
 * and reuses idle ones; setExecutorService swaps it for later callers without shutting the old one
 * down.
 */
package com.welnolix.perfectme.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

    private static final ThreadPoolUtils ourInstance = new ThreadPoolUtils();

    public static ThreadPoolUtils getInstance() {
        return ourInstance;
    }

    private ThreadPoolUtils() {
    }

    private ExecutorService executorService;

    public ExecutorService getExecutorService() {
        if (executorService == null) {
            setExecutorService(Executors.newCachedThreadPool());
        }
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }
}
