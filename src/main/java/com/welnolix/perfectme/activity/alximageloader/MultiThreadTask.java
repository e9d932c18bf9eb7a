/*
 * Runs AsyncTask work on a shared thread pool of minimum-priority threads instead of the default
 * executor. Subclasses call runOnPool; the first call creates the pool, and later calls reuse the
 * static executor.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MultiThreadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device, for example, the pool keeps 5 core threads and grows to 7 only once its
     * 1024-slot queue is full. Extra idle threads stop after 10 seconds. Tasks arriving beyond
     * that are refused by the executor's default rejection policy.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT + 3;
    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue(1024);
    public static Executor THREAD_POOL_EXECUTOR = null;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 1 in the order the pool creates them.
            Thread thread = new Thread(runnable, "AlxMultiTask #" + this.threadCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    public void runOnPool(Params ...params){
        if (THREAD_POOL_EXECUTOR == null) createThreadPool();
        super.executeOnExecutor(THREAD_POOL_EXECUTOR,params);
    }

    public static void createThreadPool() {
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                10, TimeUnit.SECONDS, poolWorkQueue, threadFactory
        );
    }
}
