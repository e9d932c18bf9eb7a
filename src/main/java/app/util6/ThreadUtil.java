/*
 * Sends Runnables either to a shared worker pool or to a Handler on the main thread. The pool
 * keeps up to five threads alive once they are started. Each task goes straight to a thread
 * through a SynchronousQueue, so a new thread is added when none is free, and extra threads end
 * after two idle seconds. The main Handler is created on first use, and runDelayedOnWorker waits
 * on it before it passes the task to the pool; the other run, execute and post methods call the
 * four core ones.
 */
package app.util6;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.welnolix.perfectme.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtil {
    private static Handler mainHandler;
    private static ExecutorService workers = new ThreadPoolExecutor(5,
            Integer.MAX_VALUE,
            2L,
            TimeUnit.SECONDS,
            new SynchronousQueue());

    public static void runOnWorker(Runnable runnable) {
        workers.execute(runnable);
    }

    public static void runDelayedOnWorker(final Runnable runnable, long startTimeDelay) {
        // The wait runs on the main looper, so the task reaches a worker after at least
        // startTimeDelay ms, and only while the main thread is processing messages.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                ThreadUtil.runOnWorker(runnable);
            }
        }, startTimeDelay);
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the task runs inline and is done before runOnMain returns; from any
        // other thread it is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            postOnMainDelayed(runnable, 0);
        }
    }

    public static void postOnMainDelayed(final Runnable runnable, final long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // A delay of 0 still queues the task behind any messages already waiting on the main
        // thread.
        mainHandler.postDelayed(runnable, delay);
    }

    // The same calls under the other names the callers use.

    public static void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void runUi(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        postOnMainDelayed(runnable, delay);
    }

    public static void execute(Runnable runnable) {
        runOnWorker(runnable);
    }

    public static void runBackground(Runnable runnable) {
        runOnWorker(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runOnWorker(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        runOnWorker(runnable);
    }

    public static void vibrate(long millis) {
        // Uses the application context, so no Activity is needed; vibrate(long) gives one pulse of
        // the given length and needs the VIBRATE permission.
        Vibrator vibrator = (Vibrator) MyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
